package unnamed;

/** 计费信息 */
public final class PaymentResult
{
    public String freeCode; //免费号码
    public String freeContent; //免费内容
    public String feeCode; //收费号码
    public String feeContent; //收费内容
    public String hint; //收费提示语
    /**
     * Tests expect count to equal the amount divided by unitPrice.
     */
    public int count; //收费条数
    public int unitPrice; //收费单价
}
