/*
 * Holds one reply to an article comment, filled from JSON by the SerializedName keys and parcelled
 * inside a comment's typed array.
 */
package ru.jalbetor.catalog.model.sfiles;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class SfArticleCommentAnswer implements Parcelable {

    @SerializedName("id")
    public final long id;

    @SerializedName("date")
    public final String date;

    @SerializedName("name")
    public final String name;

    @SerializedName("text")
    public final String text;

    /**
     * Reads the four fields in the order writeToParcel writes them. SfArticleComment relies on
     * this through CREATOR when it rebuilds its answers array.
     */
    public SfArticleCommentAnswer(Parcel in) {
        this.id = in.readLong();
        this.date = in.readString();
        this.name = in.readString();
        this.text = in.readString();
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
    }

    public static final Creator<SfArticleCommentAnswer> CREATOR = new Creator<SfArticleCommentAnswer>() {
        @Override
        public SfArticleCommentAnswer createFromParcel(Parcel source) {
            return new SfArticleCommentAnswer(source);
        }

        @Override
        public SfArticleCommentAnswer[] newArray(int size) {
            return new SfArticleCommentAnswer[size];
        }
    };

    /**
     * Reads a dd.MM.yyyy HH:mm time followed by a zone offset and prints the same pattern without
     * the offset, shifted into the device's default time zone. A +0300 time of 12:00 therefore
     * reads 09:00 on a UTC device. If parsing fails, an empty string is returned.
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
