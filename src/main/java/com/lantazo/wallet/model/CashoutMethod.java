/*
 * Describes one cashout payment method built from a server JSON object. parse reads the method's
 * id, name, service charge, input field definitions and optional list of allowed amounts. The
 * remaining fields hold what is entered for a particular cashout, such as amount, mobile number,
 * email, dialling code and agent choices. InputField turns each field's numeric data type into a
 * FieldType. Setting the id also recomputes the icon URL, so setId must run whenever
 * paymentMethodId changes.
 */
package com.lantazo.wallet.model;

import com.lantazo.wallet.WalletUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashoutMethod implements Serializable {

    /**
     * Kinds of value a cashout input field expects, chosen by InputField.assignType from the
     * server's numeric data type.
     */
    public enum FieldType {
        COUNTRY_CODE(5), MOBILE(1), MAIL(2), NUMBER(3), STRING(4);

        FieldType(int i) {
        }
    }

    /**
     * One form field that a cashout method asks for, as declared in the inputFields array: a
     * server id, a name and the decoded type.
     */
    public static class InputField implements Serializable {
        private int fieldId;
        private String fieldName = "";
        private FieldType fieldType;

        public InputField(int id, String name, int type) {
            this.fieldId = id;
            this.fieldName = name;
            assignType(type);
        }

        /**
         * Maps data type codes 1 to 4 onto MOBILE, MAIL, NUMBER and STRING, so type 3 yields
         * NUMBER; any other code leaves fieldType null, and callers of getType must handle null.
         */
        private void assignType(int type) {
            if (type == 1) {
                fieldType = FieldType.MOBILE;
            } else if (type == 2) {
                fieldType = FieldType.MAIL;
            } else if (type == 3) {
                fieldType = FieldType.NUMBER;
            } else if (type == 4) {
                fieldType = FieldType.STRING;
            }
        }

        public int getId() {
            return fieldId;
        }

        public String getName() {
            return fieldName;
        }

        public FieldType getType() {
            return fieldType;
        }
    }

    private int cashoutType;
    private int paymentMethodId;
    private String name = "";
    private String imgUrl = "";
    /**
     * Stays null until setFieldList runs; parse sets it to a list, which is empty when the JSON
     * has no inputFields, unless an earlier key fails first.
     */
    private ArrayList<InputField> fieldList;
    /**
     * Starts as an empty list so a freshly parsed method has no null amount list; parse replaces
     * it only when cashoutAmounts has at least one entry.
     */
    private ArrayList<String> supportedAmountList = new ArrayList<>();
    private double serviceCharge = 0;
    private long actualAmount;
    private int amount;
    private String mobileNumber = "";
    private String email = "";
    /**
     * Default dialling code, kept until setCountryDiallingCode runs.
     */
    private String countryDiallingCode = "+880";
    private String extraField = "";
    private int agentSelectedMethodId;
    private long selectedAgentId;


    /**
     * Builds the icon URL through WalletUtils from the payment method id as text plus a .png
     * suffix; setId calls it so the URL follows the id.
     */
    private void resolveImgUrl() {
        imgUrl = WalletUtils.getWalletPaymentGatewayIconsURL(paymentMethodId + "", ".png");
    }

    /**
     * A null object yields a method with only default values. Any JSON error, such as a missing or
     * non-numeric serviceCharge, is swallowed and stops parsing at that key, so the returned
     * object keeps only what was set before it; for example a missing paymentMethodName leaves the
     * id and icon URL set but the name empty and fieldList null.
     */
    public static CashoutMethod parse(JSONObject cashoutMethodObject) {
        CashoutMethod cashoutMethod = new CashoutMethod();
        if (cashoutMethodObject != null) {
            try {
                // setId runs first so imgUrl is derived before any later key can fail.
                cashoutMethod.setId(cashoutMethodObject.getInt("paymentMethodId"));
                cashoutMethod.setName(cashoutMethodObject.getString("paymentMethodName"));
                cashoutMethod.setCountryISO(cashoutMethodObject.getString("paymentCountryISO"));
                cashoutMethod.setServiceCharge(cashoutMethodObject.getDouble("serviceCharge"));
                // A malformed inputFields entry throws here, which also skips the cashout amounts
                // below.
                cashoutMethod.setFieldList(parseFields(cashoutMethodObject));

                if (cashoutMethodObject.has("cashoutAmounts")) {
                    // optJSONArray returns null when the value is not an array, which leaves the
                    // default empty list in place.
                    JSONArray jArrCashoutAmounts = cashoutMethodObject.optJSONArray("cashoutAmounts");
                    ArrayList<String> mArrCashoutAmounts = new ArrayList<>();
                    if (jArrCashoutAmounts != null && jArrCashoutAmounts.length() > 0) {
                        for (int i = 0; i < jArrCashoutAmounts.length(); i++) {
                            // Each element becomes text by string concatenation, so the number 500
                            // becomes "500" and a JSON string is kept as it is.
                            mArrCashoutAmounts.add(jArrCashoutAmounts.get(i) + "");
                        }
                        cashoutMethod.setSupportedAmountList(mArrCashoutAmounts);
                    }
                }
            } catch (Exception e) {
            }
        }
        return cashoutMethod;
    }

    /**
     * Reads every entry of inputFields in order into an InputField, and a missing key gives an
     * empty list. Each entry needs fieldId, fieldName and fieldDataType, otherwise JSONException
     * reaches the caller and entries already read are lost because the list is never returned.
     */
    public static ArrayList<InputField> parseFields(JSONObject object) throws JSONException {
        ArrayList<InputField> fieldList = new ArrayList<>();
        if (object.has("inputFields")) {
            JSONArray inputFields = object.getJSONArray("inputFields");
            for (int i = 0; i < inputFields.length(); i++) {
                JSONObject field = inputFields.getJSONObject(i);
                int fieldId = field.getInt("fieldId");
                String fieldName = field.getString("fieldName");
                int fieldType = field.getInt("fieldDataType");
                fieldList.add(new InputField(fieldId, fieldName, fieldType));
            }
        }
        return fieldList;
    }

    public long getActualAmount() {
        return actualAmount;
    }

    public int getAgentSelectedMethodId() {
        return agentSelectedMethodId;
    }

    public int getAmount() {
        return amount;
    }

    public int getCashoutType() {
        return cashoutType;
    }

    public String getCountryDiallingCode() {
        return countryDiallingCode;
    }

    public String getEmail() {
        return email;
    }

    public String getExtraField() {
        return extraField;
    }

    public ArrayList<InputField> getFieldList() {
        return fieldList;
    }

    public int getId() {
        return paymentMethodId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getName() {
        return name;
    }

    public long getSelectedAgentId() {
        return selectedAgentId;
    }

    public double getServiceCharge() {
        return serviceCharge;
    }

    public ArrayList<String> getSupportedAmountList() {
        return supportedAmountList;
    }

    public void setActualAmount(long actualAmount) {
        this.actualAmount = actualAmount;
    }

    public void setAgentSelectedMethodId(int agentSelectedMethodId) {
        this.agentSelectedMethodId = agentSelectedMethodId;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setCashoutType(int cashoutType) {
        this.cashoutType = cashoutType;
    }

    public void setCountryDiallingCode(String countryDiallingCode) {
        this.countryDiallingCode = countryDiallingCode;
    }

    public void setCountryISO(String countryISO) {
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExtraField(String extraField) {
        this.extraField = extraField;
    }

    public void setFieldList(ArrayList<InputField> fieldList) {
        this.fieldList = fieldList;
    }

    /**
     * Changing the id always re-derives imgUrl.
     */
    public void setId(int id) {
        this.paymentMethodId = id;
        resolveImgUrl();
    }

    public void setMaxAmount(long maxAmount) {
    }

    public void setMinAmount(long minAmount) {
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelectedAgentId(long selectedAgentId) {
        this.selectedAgentId = selectedAgentId;
    }

    public void setServiceCharge(double serviceCharge) {
        this.serviceCharge = serviceCharge;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through
     * getSupportedAmountList.
     */
    public void setSupportedAmountList(ArrayList<String> supportedAmountList) {
        this.supportedAmountList = supportedAmountList;
    }

}
