/*
 * Bill details parsed from one response: dates, meter readings and totals, one charge object for
 * each of three price steps plus tax and waterborne fees, and the volume left in each step.
 * Amounts, readings and dates are Strings shown as sent.
 */
package com.obrivio.marketing.domain;

/**
 * 账单详情. 日期格式为yyyy.MM.dd; 两块表时示数和表号用"/"分隔; type为2时不分阶梯; owe 0 已缴 1 未缴
 */
public class WaterBillDeatils {
    private String billDate;
    private String amount;
    private String startDate;
    private String endDate;
    /**
     * Holds one reading, or two joined by "/" for two meters, e.g. "120/35"; split on "/" before
     * using the values as numbers.
     */
    private String startValue;
    private String endValue;
    private String waterMeter;
    private String total;
    private String grandTotal;
    /**
     * Each charge object is null when its key is missing from the response, so check it before
     * reading price, total or amount.
     */
    private FirstStepBean firstStep;
    private SecondStepBean secondStep;
    private ThirdStepBean thirdStep;
    private TaxFeeBean taxFee;
    private WaterborneFeeBean waterborneFee;
    private StepLeftBean stepLeft;
    private int type;
    private int owe;

    public String getBillDate() {
        return billDate;
    }

    public String getAmount() {
        return amount;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getStartValue() {
        return startValue;
    }

    public String getEndValue() {
        return endValue;
    }

    public String getWaterMeter() {
        return waterMeter;
    }

    public String getTotal() {
        return total;
    }

    public String getGrandTotal() {
        return grandTotal;
    }

    public FirstStepBean getFirstStep() {
        return firstStep;
    }

    public SecondStepBean getSecondStep() {
        return secondStep;
    }

    public ThirdStepBean getThirdStep() {
        return thirdStep;
    }

    public TaxFeeBean getTaxFee() {
        return taxFee;
    }

    public WaterborneFeeBean getWaterborneFee() {
        return waterborneFee;
    }

    public StepLeftBean getStepLeft() {
        return stepLeft;
    }

    public int getType() {
        return type;
    }

    public int getOwe() {
        return owe;
    }

    /** 各阶梯及附加费: 单价, 水量, 金额 */
    public static class StepBean {
        /**
         * Price, volume and amount are Strings, kept as the server formats them.
         */
        private String price;
        private String total;
        private String amount;

        public String getPrice() {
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
     * The five subclasses add no fields and behave exactly like StepBean; YearBill's first-step,
     * tax and waterborne beans reuse the same base.
     */
    public static class FirstStepBean extends StepBean {
    }

    public static class SecondStepBean extends StepBean {
    }

    public static class ThirdStepBean extends StepBean {
    }

    public static class TaxFeeBean extends StepBean {
    }

    public static class WaterborneFeeBean extends StepBean {
    }

    /**
     * 阶梯剩余水量 (fist即第一阶梯)
     */
    public static class StepLeftBean {
        /**
         * Boxed Integer, so a missing remainder arrives as null rather than 0; YearBill keeps the
         * same values as Strings.
         */
        private Integer fist;
        private Integer second;

        public Integer getFist() {
            return fist;
        }

        public Integer getSecond() {
            return second;
        }
    }
}
