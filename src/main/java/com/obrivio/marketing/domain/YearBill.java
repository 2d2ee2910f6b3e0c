/*
 * Annual bill parsed from one response, shaped like WaterBillDeatils but with Map-suffixed keys:
 * totals and readings, charge objects for three steps and two fees, and step remainders. The
 * first-step and fee objects reuse WaterBillDeatils.StepBean, while the second and third steps use
 * StepMapBean, whose price is a double.
 */
package com.obrivio.marketing.domain;

/**
 * 年度账单. 两块表时示数和表号用"/"分隔; type为2时不分阶梯
 */
public class YearBill {
    private String amountTotal;
    private String waterStart;
    private String waterEnd;
    private String waterMeter;
    private String grandTotal;
    private FirstStepMapBean firstStepMap;
    private SecondStepMapBean secondStepMap;
    private ThirdStepMapBean thirdStepMap;
    private TaxFeeMapBean taxFeeMap;
    private WaterborneFeeMapBean waterborneFeeMap;
    private StepLeftMapBean stepLeftMap;
    private int type;

    public String getAmountTotal() {
        return amountTotal;
    }

    public String getWaterStart() {
        return waterStart;
    }

    public String getWaterEnd() {
        return waterEnd;
    }

    public String getWaterMeter() {
        return waterMeter;
    }

    public String getGrandTotal() {
        return grandTotal;
    }

    public FirstStepMapBean getFirstStepMap() {
        return firstStepMap;
    }

    public SecondStepMapBean getSecondStepMap() {
        return secondStepMap;
    }

    public ThirdStepMapBean getThirdStepMap() {
        return thirdStepMap;
    }

    public TaxFeeMapBean getTaxFeeMap() {
        return taxFeeMap;
    }

    public WaterborneFeeMapBean getWaterborneFeeMap() {
        return waterborneFeeMap;
    }

    public StepLeftMapBean getStepLeftMap() {
        return stepLeftMap;
    }

    public int getType() {
        return type;
    }

    /** 第一阶梯及附加费: 单价, 水量, 金额, 同月账单 */
    public static class FirstStepMapBean extends WaterBillDeatils.StepBean {
    }

    public static class TaxFeeMapBean extends WaterBillDeatils.StepBean {
    }

    public static class WaterborneFeeMapBean extends WaterBillDeatils.StepBean {
    }

    /** 第二、三阶梯: 单价(未用到时为0), 水量, 金额 */
    public static class StepMapBean {
        /**
         * A double, unlike the String prices elsewhere; Gson leaves a missing price at 0.0, so an
         * absent value reads the same as an unused step.
         */
        private double price;
        private String total;
        private String amount;

        public double getPrice() {
            return price;
        }

        public String getTotal() {
            return total;
        }

        public String getAmount() {
            return amount;
        }
    }

    /**
     * The second and third steps add no fields to StepMapBean.
     */
    public static class SecondStepMapBean extends StepMapBean {
    }

    public static class ThirdStepMapBean extends StepMapBean {
    }

    /**
     * 阶梯剩余水量 (fist即第一阶梯)
     */
    public static class StepLeftMapBean {
        /**
         * Strings here, whereas WaterBillDeatils.StepLeftBean uses Integer, so parse them before
         * doing any arithmetic.
         */
        private String fist;
        private String second;

        public String getFist() {
            return fist;
        }

        public String getSecond() {
            return second;
        }
    }
}
