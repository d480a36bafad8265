/*
 * Starts the game. The constructor stores the MIDlet, its Display and a new GameCanvas in static
 * fields of GameData, and startApp shows that canvas. Other code reaches the MIDlet through
 * GameData.midlet to open a URL or to end the app.
 */
package com.game.engine.midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCanvas;
import unnamed.GameData;

public class StartMidlet extends MIDlet {

    public StartMidlet() {
        GameData.midlet = this;
        GameData.display = Display.getDisplay(this);
        GameData.currentScene = new GameCanvas();
    }

    public void startApp() throws MIDletStateChangeException {
        GameData.display.setCurrent(GameData.currentScene);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }

    public void requestUrl(String url){
        try {
            GameData.midlet.platformRequest(url);
            // The flag is set only when platformRequest returns without throwing.
            GameData.currentScene.urlOpened = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void exitGame() {
        try {
            destroyApp(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        notifyDestroyed();
        // After this, any call that goes through GameData.midlet fails.
        GameData.midlet = null;
    }
}
