/*
 * Holds one article comment with its nested replies, filled from JSON by the SerializedName keys
 * and passed between components as a parcel. The parcel takes the comment fields and then the
 * replies as a typed array. The Parcel constructor reads them back in the same order, using the
 * reply CREATOR. getFormattedDate turns the server timestamp into display text.
 */
package ru.jalbetor.catalog.model.sfiles;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class SfArticleComment implements Parcelable {

    @SerializedName("id")
    public final long id;

    @SerializedName("date")
    public final String date;

    @SerializedName("name")
    public final String name;

    @SerializedName("text")
    public final String text;

    /**
     * Replies to this comment. They are parcelled as a typed array, so a null array round-trips as
     * null.
     */
    @SerializedName("answers")
    public final SfArticleCommentAnswer[] answers;

    /**
     * Field order must match writeToParcel. createTypedArray rebuilds each reply through
     * SfArticleCommentAnswer.CREATOR.
     */
    public SfArticleComment(Parcel in) {
        this.id = in.readLong();
        this.date = in.readString();
        this.name = in.readString();
        this.text = in.readString();
        this.answers = in.createTypedArray(SfArticleCommentAnswer.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.date);
        dest.writeString(this.name);
        dest.writeString(this.text);
        dest.writeTypedArray(this.answers, flags);
    }

    public static final Creator<SfArticleComment> CREATOR = new Creator<SfArticleComment>() {
        @Override
        public SfArticleComment createFromParcel(Parcel source) {
            return new SfArticleComment(source);
        }

        @Override
        public SfArticleComment[] newArray(int size) {
            return new SfArticleComment[size];
        }
    };

    /**
     * Parses date together with its zone offset and reprints it without the offset in the device's
     * default zone. An unparseable date yields an empty string after the stack trace is printed.
     */
    public String getFormattedDate() {
        Locale locale = new Locale("ru");
        SimpleDateFormat formatIn = new SimpleDateFormat("dd.MM.yyyy HH:mm Z", locale);
        SimpleDateFormat formatOut = new SimpleDateFormat("dd.MM.yyyy HH:mm", locale);
        String formattedDate = "";

        try {
            formattedDate = formatOut.format(formatIn.parse(this.date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        formattedDate = formattedDate.toLowerCase(new Locale("ru"));

        return formattedDate;
    }
}
