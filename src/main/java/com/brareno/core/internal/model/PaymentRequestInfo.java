/*
 * Holds the data of one payment request as plain fields with getters and setters, and moves it
 * between Android components as a Parcelable or through Java serialization. The Parcel constructor
 * and writeToParcel must handle the fields in exactly the same order: six strings, then the long
 * product id, then seven objects through writeSerializable. Member, YN, ProductBase and the maps
 * therefore have to be Serializable for both paths to work.
 */
package com.brareno.core.internal.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brareno.core.model.Member;
import com.brareno.core.model.ProductBase;
import com.brareno.core.model.YN;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PaymentRequestInfo implements Parcelable, Serializable {
    /**
     * Kept fixed so that instances written by Java serialization stay readable after the class
     * changes; a new value makes older serialized data fail to load.
     */
    private static final long serialVersionUID = -2271850928527535324L;

    /**
     * Named result codes that callers can compare with getResult(); nothing in this class assigns
     * them to result.
     */
    public static final String RESULT_INVALID = "INVALID";
    public static final String RESULT_EXIST = "EXIST";
    public static final String RESULT_NOTEXIST = "NOTEXIST";

    private Member member;

    /* 결과 값. */
    private String result;

    /* 결제 타입. */
    private String payType;

    /* 결제 상태. */
    private String payStatus;

    /* 쿼터 타입. (Y OR N) */
    private YN quotaMember;

    private YN quotaApp;

    /* 상품과 결제 수단. (Y OR N) */
    private HashMap<String, YN> quotaPayType;

    private String gameAuth;

    /* 지금 구매하려는 상품 id. */
    private long productId;

    /* 이전 결제에 대한 transaction 아이디. */
    private String transactionId;

    /**
     * Declared as HashMap rather than Map because Parcel.writeSerializable needs a Serializable
     * value and the Map interface is not one; the other map fields follow the same rule.
     */
    private HashMap<String, String> quotaType;

    /* 동일 앱의 다른 스토어 이름. */
    private String appName;

    private ProductBase product;

    private HashMap<String, String> paymentRequestFingerprint;

    // ///////////
    // constructors
    // ///////////

    public PaymentRequestInfo() {
    }

    // ///////////
    // getters
    // ///////////

    public String getAppName() {
        return appName;
    }

    public String getGameAuth() {
        return gameAuth;
    }

    public Member getMember() {
        return member;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public String getPayType() {
        return payType;
    }

    public HashMap<String, String> getPaymentRequestFingerprint() {
        return paymentRequestFingerprint;
    }

    public ProductBase getProduct() {
        return product;
    }

    public long getProductId() {
        // A primitive long, so this returns 0 until setProductId is called or the value arrives
        // through a parcel.
        return productId;
    }

    public YN getQuotaApp() {
        return quotaApp;
    }

    public YN getQuotaMember() {
        return quotaMember;
    }

    /**
     * Hands out the stored HashMap itself typed as Map, so changes made by the caller show up here
     * and in the next parcel write.
     */
    public Map<String, YN> getQuotaPayType() {
        return quotaPayType;
    }

    public HashMap<String, String> getQuotaType() {
        return quotaType;
    }

    /**
     * There is no setter for result, so only the Parcel constructor fills it; a
     * default-constructed instance returns null.
     */
    public String getResult() {
        return result;
    }

    public String getTransactionId() {
        return transactionId;
    }

    // ///////////
    // setters
    // ///////////

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setGameAuth(String gameAuth) {
        this.gameAuth = gameAuth;
    }

    public void setMember(Member member) {
        this.member = member;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setPaymentRequestFingerprint(HashMap<String, String> paymentRequestFingerprint) {
        this.paymentRequestFingerprint = paymentRequestFingerprint;
    }

    public void setProduct(ProductBase product) {
        this.product = product;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public void setQuotaApp(YN quotaApp) {
        this.quotaApp = quotaApp;
    }

    public void setQuotaMember(YN quotaMember) {
        this.quotaMember = quotaMember;
    }

    public void setQuotaPayType(HashMap<String, YN> quotaPayType) {
        this.quotaPayType = quotaPayType;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    // ///////////
    // overrides
    // ///////////

    @Override
    public String toString() {
        // Prints every field, including member, product and the fingerprint map, so their contents
        // appear wherever this object is logged.
        return "PaymentRequestInfo [member=" + member + ", result=" + result + ", payType=" + payType
                + ", payStatus=" + payStatus + ", quotaMember=" + quotaMember + ", quotaApp=" + quotaApp
                + ", quotaPayType=" + quotaPayType + ", gameAuth=" + gameAuth + ", productId=" + productId
                + ", transactionId=" + transactionId + ", quotaType=" + quotaType + ", appName=" + appName
                + ", product=" + product + ", paymentRequestFingerprint=" + paymentRequestFingerprint + "]";
    }

    // ///////////
    // parcelable stuffs
    // ///////////

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a Parcel;
     * renaming or removing it breaks unparcelling.
     */
    public static final Parcelable.Creator<PaymentRequestInfo> CREATOR = new Parcelable.Creator<PaymentRequestInfo>() {
        public final PaymentRequestInfo createFromParcel(Parcel in) {
            return new PaymentRequestInfo(in);
        }

        public final PaymentRequestInfo[] newArray(int size) {
            return new PaymentRequestInfo[size];
        }
    };

    /**
     * Each read consumes the next slot written by writeToParcel, so one reordered line shifts
     * every later field onto the wrong type, usually failing with a ClassCastException.
     */
    PaymentRequestInfo(Parcel in) {
        result = in.readString();
        payType = in.readString();
        payStatus = in.readString();
        transactionId = in.readString();
        appName = in.readString();
        gameAuth = in.readString();
        productId = in.readLong();
        member = (Member) in.readSerializable();
        quotaMember = (YN) in.readSerializable();
        quotaApp = (YN) in.readSerializable();
        // Unchecked cast: the parcel keeps no generic type information, so a wrong element type
        // only shows when a value is taken out of the map.
        quotaPayType = (HashMap<String, YN>) in.readSerializable();
        quotaType = (HashMap<String, String>) in.readSerializable();
        product = (ProductBase) in.readSerializable();
        paymentRequestFingerprint = (HashMap<String, String>) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // These writes define the layout the Parcel constructor expects; a new field must go in at
        // the same position in both methods.
        out.writeString(result);
        out.writeString(payType);
        out.writeString(payStatus);
        out.writeString(transactionId);
        out.writeString(appName);
        out.writeString(gameAuth);

        out.writeLong(productId);
        out.writeSerializable(member);
        out.writeSerializable(quotaMember);
        out.writeSerializable(quotaApp);
        out.writeSerializable(quotaPayType);
        out.writeSerializable(quotaType);
        out.writeSerializable(product);
        out.writeSerializable(paymentRequestFingerprint);
    }
}
