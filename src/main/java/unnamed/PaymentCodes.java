/*
 * Builds SMS billing data from a text resource. readConfig loads /dcn.bin, findConfigValue picks
 * "name:value" lines from it, and unshiftText decodes the code and destination values with a
 * character shift. createPayment validates the IDs and amount, has buildSmsCode pick a primary or
 * secondary code, and fills a PaymentResult. It also calls buildFreeCode when the chosen
 * destination starts with X. A value holding several entries separated by ';' is reduced to one
 * entry, chosen as the current time in milliseconds modulo the entry count.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * 计费代码数据层，管理计费代码的生成算法。<br>
 */
public final class PaymentCodes {

	//-------------------------------------------------------------------------
	// INTERNALS
	//-------------------------------------------------------------------------

	private static String[] buildFreeCode(String vendorID,
			String gameID,
			String actionID,
			String modelID,
			String count) {
		// The '|' in the decoded code marks where the four IDs go, and "-" plus count is appended.
		// For example, "AB|CD" with IDs 001, 002, 00, 000 and count 4 gives "AB00100200000CD-4".
		// Any exception, such as a missing value or a code without '|', becomes an
		// IllegalArgumentException.
		try {
			String config = readConfig();
			String smsCode = unshiftText(findConfigValue(config, "DJFreeCode"));
			String smsDestination = unshiftText(findConfigValue(config, "DJFreeDest"));
			if (smsCode.indexOf(';') > 0) { // 随机选取免费代码
				String[] smsCodes = split(smsCode, ";");
				String[] smsDestinations = split(smsDestination, ";");
				// Destinations are indexed with the same number, so they must list at least as
				// many entries as codes, in the same order.
				int index = (int) (System.currentTimeMillis() % smsCodes.length);
				smsCode = smsCodes[index];
				smsDestination = smsDestinations[index];
			}
			int pos = smsCode.indexOf('|');
			smsCode = new StringBuffer()
				.append(smsCode.substring(0, pos))
				.append(vendorID)
				.append(gameID)
				.append(actionID)
				.append(modelID)
				.append(smsCode.substring(pos + 1))
				.append('-')
				.append(count)
				.toString();
			return new String[]{ smsDestination, smsCode };
		} catch (Exception e) {
			throw new IllegalArgumentException("未找到免费代码！");
		}
	}

	/**
	 * Returns five strings: the destination, the code, the per-message price as "1" or "2", the
	 * description, and "true" or "false" for the X flag.
	 */
	private static String[] buildSmsCode(String vendorID,
			String gameID,
			String actionID,
			String modelID) {
		// Only IOException is turned into IllegalArgumentException here, so other runtime
		// exceptions from parsing reach the caller unchanged.
		try {
			String config = readConfig();
			String primary = findConfigValue(config, "DJSMSCode1");
			String secondary = findConfigValue(config, "DJSMSCode2");

			if ((primary == null || primary.length() == 0)
					&& (secondary == null || secondary.length() == 0)) {
				throw new IllegalArgumentException("必须提供至少一个收费代码！");
			} else if ((secondary != null && secondary.length() > 0
					&& System.currentTimeMillis() % 10 < 7) // 70%的概率使用备用代码
					|| (primary == null || primary.length() == 0)) {
				String smsCode = unshiftText(secondary);
				String smsDestination = unshiftText(findConfigValue(config, "DJSMSDest2"));
				// Descriptions are split by ';' but are not passed through unshiftText.
				String smsDescription = findConfigValue(config, "DJSMSDesc2");
				if (smsCode.indexOf(';') > 0) { // 随机选取备用代码
					String[] smsCodes = split(smsCode, ";");
					String[] smsDestinations = split(smsDestination, ";");
					String[] smsDescs = split(smsDescription, ";");
					int index = (int) (System.currentTimeMillis() % smsCodes.length);
					smsCode = smsCodes[index];
					smsDestination = smsDestinations[index];
					smsDescription = smsDescs[index];
				}
				int pos = smsCode.indexOf('|');
				// An X prefix, in either case, means the code is only the text before '|' with no
				// IDs, and the X is removed from the returned destination. For example, "X1234"
				// yields "1234".
				boolean isX = smsDestination.toUpperCase().startsWith("X");
				String code = isX ? smsCode.substring(0, pos)
						: new StringBuffer()
							.append(smsCode.substring(0, pos))
							.append(vendorID)
							.append(gameID)
							.append(actionID)
							.append(modelID)
							.append(smsCode.substring(pos + 1))
							.toString();
				return new String[]{
						isX ? smsDestination.substring(1) : smsDestination,
						code,
						"2",
						smsDescription,
						isX ? "true" : "false"
				};
			} else {
				String smsCode = unshiftText(primary);
				String smsDestination = unshiftText(findConfigValue(config, "DJSMSDest1"));
				String smsDescription = findConfigValue(config, "DJSMSDesc1");
				if (smsCode.indexOf(';') > 0) { // 随机选取主用代码
					String[] smsCodes = split(smsCode, ";");
					String[] smsDestinations = split(smsDestination, ";");
					String[] smsDescs = split(smsDescription, ";");
					int index = (int) (System.currentTimeMillis() % smsCodes.length);
					smsCode = smsCodes[index];
					smsDestination = smsDestinations[index];
					smsDescription = smsDescs[index];
				}
				boolean isX = smsDestination.toUpperCase().startsWith("X");
				int pos = smsCode.indexOf('|');
				String code = isX ? smsCode.substring(0, pos)
						: new StringBuffer()
							.append(smsCode.substring(0, pos))
							.append(vendorID)
							.append(gameID)
							.append(actionID)
							.append(modelID)
							.append(smsCode.substring(pos + 1))
							.toString();
				return new String[]{
						isX ? smsDestination.substring(1) : smsDestination,
						code,
						"1",
						smsDescription,
						isX ? "true" : "false"
				};
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw new IllegalArgumentException("未找到收费代码！");
		}
	}

	//-------------------------------------------------------------------------
	// APIs
	//-------------------------------------------------------------------------

	public static PaymentResult createPayment(String vendorID,
			String gameID,
			String actionID,
			String modelID,
			String moneyCount) throws IllegalArgumentException {
		// Validation runs before the defaults are applied, so a null action or model ID passes and
		// then becomes "00" or "000".
		validateArgs(vendorID, gameID, actionID, modelID, moneyCount);
		PaymentResult result = new PaymentResult();
		if (modelID == null) {
			modelID = "000";
		}
		if (actionID == null) {
			actionID = "00";
		}
		int money = Integer.parseInt(moneyCount); // 获取金额
		String[] smsCodes = buildSmsCode(vendorID, gameID, actionID, modelID);
		int smsPrice = Integer.parseInt(smsCodes[2]);
		result.feeCode = smsCodes[0];
		result.feeContent = smsCodes[1];
		result.unitPrice = smsPrice; // 单条代码费用
		result.hint = smsCodes[3];
		// validateArgs only accepts even amounts, so this divides without remainder for both
		// prices. For example, an amount of 6 gives 3 messages at price 2, or 6 messages at price
		// 1.
		result.count = money / smsPrice; // 计算条数
		// A free code is fetched only for X destinations, and the raw amount string becomes its
		// "-count" suffix.
		if (smsCodes[4].equals("true")) {
			smsCodes = buildFreeCode(vendorID, gameID, actionID, modelID, moneyCount);
			result.freeCode = smsCodes[0];
			result.freeContent = smsCodes[1];
		}
		return result;
	}

	/**
	 * Accepts anything Integer.parseInt accepts, including a leading minus sign.
	 */
	private static boolean isNumeric(String s) {
		try {
			Integer.parseInt(s);
			return true;
		} catch (Exception e) {}
		return false;
	}

	/**
	 * The vendor and game IDs must be 3 numeric characters, and the action and model IDs, if
	 * given, 2 and 3. The amount must have at most two characters and be numeric and even. For
	 * example, "10" passes, while "7" and "100" are rejected.
	 */
	private static void validateArgs(String vendorID,
			String gameID,
			String actionID,
			String modelID,
			String moneyCount) throws IllegalArgumentException {
		if (vendorID == null || gameID == null
				|| vendorID.length() != 3 || gameID.length() != 3
				|| !isNumeric(vendorID) || !isNumeric(gameID)) {
			throw new IllegalArgumentException("无效厂商、游戏ID！");
		} else if (actionID != null && (actionID.length() != 2 || !isNumeric(actionID))) {
			throw new IllegalArgumentException("无效动作ID！");
		} else if (modelID != null && (modelID.length() != 3 || !isNumeric(modelID))) {
			throw new IllegalArgumentException("无效机型ID！");
		} else if (moneyCount == null || moneyCount.length() > 2 || !isNumeric(moneyCount)) {
			throw new IllegalArgumentException("无效计费金额！");
		}
		int money = Integer.parseInt(moneyCount);
		if (money % 2 != 0) {
			throw new IllegalArgumentException("无效计费金额！");
		}
	}

	/**
	 * The resource is read in 512-byte chunks, and each chunk is decoded as UTF-8 on its own.
	 */
	private static String readConfig() throws IOException {
		StringBuffer buf = new StringBuffer();
		InputStream is = null;
		try {
			is = (new Object()).getClass().getResourceAsStream("/dcn.bin");
			byte[] data = new byte[512];
			int len = 0;
			while ((len = is.read(data)) > 0) {
				buf.append(new String(data, 0, len, "utf-8"));
			}
		} finally {
			if (is != null) {
				is.close();
			}
		}
		// Turning '\r' into a space lets trim() in findConfigValue remove it from CRLF lines.
		return buf.toString().replace('\r', ' ');
	}

	/**
	 * Only text before a '\n' is scanned, so a final line without a newline is never checked. If
	 * the text starts with '\n', nothing is checked. Lines match by prefix and the first match
	 * wins, so "DJSMSCode1" also matches a line starting "DJSMSCode10". The value is everything
	 * after the first ':', or the whole line if there is none.
	 */
	private static String findConfigValue(String config, String name) {
		int pos1 = config.indexOf("\n");
		int pos2 = 0;
		String line = null;
		while (pos1 > 0) {
			line = config.substring(pos2, pos1).trim();
			if (line.startsWith(name)) {
				pos1 = line.indexOf(':');
				return line.substring(pos1 + 1);
			}
			pos2 = pos1 + 1;
			pos1 = config.indexOf("\n", pos2);
		}
		return null;
	}

	/**
	 * Keeps empty fields. For example, "a;;b" gives ["a","","b"], a trailing separator adds a
	 * final "", and "" gives [""].
	 */
	private static String[] split(String str, String sep) {
		Vector list = new Vector();
		int startIndex = 0;
		int nextIndex = 0;
		int sepLength = sep.length();
		while (str.indexOf(sep, startIndex) >= startIndex) {
			nextIndex = str.indexOf(sep, startIndex);
			if (nextIndex == startIndex) {
				list.addElement("");
			} else {
				list.addElement(str.substring(startIndex, nextIndex));
			}
			startIndex = nextIndex + sepLength;
		}
		if (startIndex < str.length()) {
			list.addElement(str.substring(startIndex));
		} else {
			list.addElement("");
		}
		String[] result = new String[list.size()];
		list.copyInto(result);
		return result;
	}

	/**
	 * First drops the last character, then shifts bytes. '0'-'2' move up 7 to '7'-'9', '3'-'9'
	 * move down 3 to '0'-'6', 'A'-'C' move up 23 to 'X'-'Z', and 'D'-'Z' move down 3 to 'A'-'W'.
	 * Other bytes are unchanged. For example, "E4!" becomes "B1". An empty string throws, because
	 * substring gets -1.
	 */
	private static String unshiftText(String org) {
		org = org.substring(0, org.length() - 1);
		byte[] data1 = org.getBytes();
		byte[] data2 = new byte[data1.length];
		for (int i = 0; i < data1.length; i++) {
			byte x = data1[i];
			if (x >= 0x30 && x <= 0x39) { // 0..9
				byte offset = 0;
				if (x <= 0x32) {
					offset = 7;
				} else {
					offset = -3;
				}
				x += offset;
			} else if (x >= 0x41 && x <= 0x5A) { // A..Z
				byte offset = 0;
				if (x <= 0x43) {
					offset = 23;
				} else {
					offset = -3;
				}
				x += offset;
			}
			data2[i] = x;
		}
		return new String(data2);
	}
}
