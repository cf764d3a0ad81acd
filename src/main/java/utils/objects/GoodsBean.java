package utils.objects;

/**
 * One item of the goods list the server offers (res/goods_info_01), as stored in the goods table:
 * code, name, describe, price, minute, rec_num, month_num and the image's img_ref/img_fn.
 * All values are kept as the strings the server sends.
 */
public class GoodsBean {
    private final String code;
    private final String month_num;
    private final String name;
    private final String describe;
    private final String price;
    private final String minute;
    private final String rec_num;
    private final String img_ref;
    private final String img_fn;

    public GoodsBean(String code, String month_num, String name, String describe, String price,
                     String minute, String rec_num, String img_ref, String img_fn) {
        this.code = code;
        this.month_num = month_num;
        this.name = name;
        this.describe = describe;
        this.price = price;
        this.minute = minute;
        this.rec_num = rec_num;
        this.img_ref = img_ref;
        this.img_fn = img_fn;
    }

    public String getCode() {
        return code;
    }

    public String getMonth_num() {
        return month_num;
    }

    public String getName() {
        return name;
    }

    public String getDescribe() {
        return describe;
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

    public String getImg_ref() {
        return img_ref;
    }

    public String getImg_fn() {
        return img_fn;
    }

    @Override
    public String toString() {
        return "GoodsBean [code=" + code + ", month_num=" + month_num + ", name=" + name
                + ", describe=" + describe + ", price=" + price + ", minute=" + minute
                + ", rec_num=" + rec_num + ", img_ref=" + img_ref + ", img_fn=" + img_fn + "]";
    }
}
