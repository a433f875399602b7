/*
 * Immutable article record built from a JSON object and passed between Android components as a
 * Parcelable. The JSON constructor reads each of its thirteen fields by the key constants, using
 * Utils.optString and Utils.optInt. The parcel constructor and writeToParcel carry the same fields
 * in one fixed order: ten strings and three ints.
 */
package ru.jalbetor.catalog.model.support;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.jalbetor.catalog.utils.Utils;

public class Article implements Parcelable {

    //region fields
    public final String type;
    public final String description;
    public final String title;
    public final int seqId;
    public final String siteCd;
    public final String detailUrl;
    public final String cdcnt;
    public final String prdIaCd;
    public final String imgUrl;
    public final String regDt;
    public final String htvSeqList;
    public final int collapseCd;
    public final int collapseCd2;

    //endregion

    //region CONST
    public static final String TYPE = "type";
    public static final String DESCRIPTION = "description";
    public static final String TITLE = "title";
    public static final String SEQ_ID = "seqId";
    public static final String SITE_CD = "siteCd";
    public static final String DETAIL_URL = "detailUrl";
    public static final String CDCNT = "cdcnt";
    public static final String PRD_IA_CD = "prdIaCd";
    public static final String IMG_URL = "imgUrl";
    public static final String REG_DT = "regDt";
    public static final String HTV_SEQ_LIST = "htvSeqList";
    public static final String COLLAPSE_CD = "collapseCd";
    public static final String COLLAPSE_CD_2 = "collapseCd2";
    //endregion

    //region constructors
    public Article(JSONObject json) {
        this.type = Utils.optString(json, TYPE);
        this.description = Utils.optString(json, DESCRIPTION);
        this.title = Utils.optString(json, TITLE);
        this.seqId = Utils.optInt(json, SEQ_ID);
        this.siteCd = Utils.optString(json, SITE_CD);
        this.detailUrl = Utils.optString(json, DETAIL_URL);
        this.cdcnt = Utils.optString(json, CDCNT);
        this.prdIaCd = Utils.optString(json, PRD_IA_CD);
        this.imgUrl = Utils.optString(json, IMG_URL);
        this.regDt = Utils.optString(json, REG_DT);
        this.htvSeqList = Utils.optString(json, HTV_SEQ_LIST);
        this.collapseCd = Utils.optInt(json, COLLAPSE_CD);
        this.collapseCd2 = Utils.optInt(json, COLLAPSE_CD_2);
    }
    //endregion

    //region parcel

    protected Article(Parcel in) {
        type = in.readString();
        description = in.readString();
        title = in.readString();
        seqId = in.readInt();
        siteCd = in.readString();
        detailUrl = in.readString();
        cdcnt = in.readString();
        prdIaCd = in.readString();
        imgUrl = in.readString();
        regDt = in.readString();
        htvSeqList = in.readString();
        collapseCd = in.readInt();
        collapseCd2 = in.readInt();
    }

    /**
     * Parcel entry point that Android uses to rebuild single articles and arrays of them.
     */
    public static final Creator<Article> CREATOR = new Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel in) {
            return new Article(in);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must stay identical to the Parcel constructor. For example, seqId is the
     * fourth value and an int, so reading it as a string would misread every value after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(description);
        dest.writeString(title);
        dest.writeInt(seqId);
        dest.writeString(siteCd);
        dest.writeString(detailUrl);
        dest.writeString(cdcnt);
        dest.writeString(prdIaCd);
        dest.writeString(imgUrl);
        dest.writeString(regDt);
        dest.writeString(htvSeqList);
        dest.writeInt(collapseCd);
        dest.writeInt(collapseCd2);
    }

    //endregion
}
