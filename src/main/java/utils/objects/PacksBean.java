/*
 * Holder for one mobile plan entry, with every value kept as a String. Instances are made only
 * through the nested Builder: its chained setters fill its own fields, and build copies them into
 * a new PacksBean. PacksBean itself has no setters, so a built object is read only through its
 * getters.
 */
package utils.objects;

public class PacksBean {
    String month;//19年1月
    String data;//日期
    String packName;//套餐名称：0.2G 100分钟
    String packMoney;//套餐价格：8.8元
    String packTime;//上网数据：200
    String packMinute;//套餐时间：5
    String packCost;//超出费用：0.152



	@Override
    public String toString() {
        return "PacksBean [month=" + month + ", data=" + data + ", packName=" + packName + ", packMoney=" + packMoney +
                ", packTime=" + packTime + ", packMinute=" + packMinute + ", packCost=" + packCost + "]";
    }

    /**
     * Private, so Builder.build is the only way to create one; values are copied at construction,
     * so later builder calls do not affect an instance already built.
     */
    private PacksBean(Builder builder) {
        this.month = builder.month;
        this.data = builder.data;
        this.packName = builder.packName;
        this.packMoney = builder.packMoney;
        this.packTime = builder.packTime;
        this.packMinute = builder.packMinute;
        this.packCost = builder.packCost;
    }




    public String getMonth() {
		return month;
	}

	public String getData() {
		return data;
	}

	public String getPackName() {
		return packName;
	}

	public String getPackMoney() {
		return packMoney;
	}

	public String getPackTime() {
		return packTime;
	}

	public String getPackMinute() {
		return packMinute;
	}

	public String getPackCost() {
		return packCost;
	}




	/**
	 * Each setter returns the same Builder so calls chain, for example new
	 * Builder().Month(m).Data(d).build(); any field left unset stays null in the result.
	 */
	public static class Builder {
        String month;//试用期或套餐过期日期
        String data;//上网总流量
        String packName;//套餐名称：0.2G 100分钟
        String packMoney;//套餐价格：8.8元
        String packTime;//上网数据：200
        String packMinute;//套餐时间：5
        String packCost;//超出费用：0.152

        public Builder Month(String month) {
            this.month = month;
            return this;
        }

        public Builder Data(String data) {
            this.data = data;
            return this;
        }

        public Builder packName(String packName) {
            this.packName = packName;
            return this;
        }



        public Builder packTime(String packTime) {
            this.packTime = packTime;
            return this;
        }

        public Builder packMinute(String packMinute) {
            this.packMinute = packMinute;
            return this;
        }

        public Builder packCost(String packCost) {
            this.packCost = packCost;
            return this;
        }


        /**
         * Can be called repeatedly; each call makes a separate PacksBean from the builder's values
         * at that moment.
         */
        public PacksBean build() {
            return new PacksBean(this);
        }

    }
}
