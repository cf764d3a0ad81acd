package utils.objects;

/**
 * One line of an order: the goods code, its price, minute, rec_num and month_num as the goods
 * list gives them, and num, how many are ordered. OrderToJson turns a list of these into the
 * order's JSON array and back.
 */
public class OrderGoodsBean {
    private final String code;
    private final String price;
    private final String minute;
    private final String rec_num;
    private final String month_num;
    private final String num;

    public OrderGoodsBean(String code, String price, String minute, String rec_num,
                          String month_num, String num) {
        this.code = code;
        this.price = price;
        this.minute = minute;
        this.rec_num = rec_num;
        this.month_num = month_num;
        this.num = num;
    }

    public String getCode() {
        return code;
    }

    public String getPrice() {
        return price;
    }

    public String getMinute() {
        return minute;
    }

    public String getRec_num() {
        return rec_num;
    }

    public String getMonth_num() {
        return month_num;
    }

    public String getNum() {
        return num;
    }

    @Override
    public String toString() {
        return "OrderGoodsBean [code=" + code + ", price=" + price + ", minute=" + minute
                + ", rec_num=" + rec_num + ", month_num=" + month_num + ", num=" + num + "]";
    }
}
