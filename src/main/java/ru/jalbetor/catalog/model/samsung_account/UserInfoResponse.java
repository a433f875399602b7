/*
 * Holds profile data returned for an authenticated user and lets it pass between Android
 * components as a Parcelable. The data forms a tree. The top level holds the user id, a Base and
 * an Identification. Base holds the name, the email and an Individual with family name, given name
 * and birth date. Identification holds a login type and a login id. Each level writes its fields
 * to the Parcel and reads them back in the same order. Nested objects use writeParcelable and
 * readParcelable with the nested class's class loader, so their CREATOR can be found. Every field
 * is set once in a constructor and exposed only through getters.
 */
package ru.jalbetor.catalog.model.samsung_account;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfoResponse implements Parcelable {
    /**
     * Creator the framework uses to rebuild the object from a Parcel; it delegates to the Parcel
     * constructor.
     */
    public static final Creator<UserInfoResponse> CREATOR = new Creator<UserInfoResponse>() {
        @Override
        public UserInfoResponse createFromParcel(Parcel in) {
            return new UserInfoResponse(in);
        }

        @Override
        public UserInfoResponse[] newArray(int size) {
            return new UserInfoResponse[size];
        }
    };
    private String userId;
    private Base base;
    private Identification identification;

    public UserInfoResponse(String userId, Base base, Identification identification) {
        this.userId = userId;
        this.base = base;
        this.identification = identification;
    }

    /**
     * Reads userId, base and identification in the order writeToParcel writes them. The class
     * loaders let readParcelable find the Base and Identification classes. A nested object written
     * as null reads back as null.
     */
    public UserInfoResponse(Parcel source) {
        userId = source.readString();
        base = source.readParcelable(UserInfoResponse.Base.class.getClassLoader());
        identification = source.readParcelable(Identification.class.getClassLoader());
    }

    public String getUserId() {
        return userId;
    }

    public Base getBase() {
        return base;
    }

    public Identification getIdentification() {
        return identification;
    }

    /**
     * Returns 0 because no file descriptors are written to the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeParcelable records the nested object's class name before its fields, which is how
     * readParcelable on the other side finds the right CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeParcelable(base, flags);
        dest.writeParcelable(identification, flags);
    }

    /**
     * Login type and login id of the user, parcelled as two plain strings.
     */
    public static class Identification implements Parcelable {
        public static final Creator<Identification> CREATOR = new Creator<Identification>() {
            @Override
            public Identification createFromParcel(Parcel in) {
                return new Identification(in);
            }

            @Override
            public Identification[] newArray(int size) {
                return new Identification[size];
            }
        };
        private String loginType;
        private String loginId;

        public Identification(String loginType, String loginId) {
            this.loginType = loginType;
            this.loginId = loginId;
        }

        /**
         * Reads must follow writeToParcel's order: loginType, then loginId.
         */
        public Identification(Parcel source) {
            loginType = source.readString();
            loginId = source.readString();
        }

        public String getLoginType() {
            return loginType;
        }

        public String getLoginId() {
            return loginId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(loginType);
            dest.writeString(loginId);
        }
    }

    /**
     * User name and received email, plus a nested Individual parcelled after them.
     */
    public static class Base implements Parcelable {
        public static final Parcelable.Creator<Base> CREATOR = new Creator<Base>() {
            @Override
            public Base createFromParcel(Parcel in) {
                return new Base(in);
            }

            @Override
            public Base[] newArray(int size) {
                return new Base[size];
            }
        };
        private String userName;
        private String receivedEmail;
        private Individual individual;

        public Base(String userName, String receivedEmail, Individual individual) {
            this.userName = userName;
            this.receivedEmail = receivedEmail;
            this.individual = individual;
        }

        /**
         * Reads userName, receivedEmail and then individual, the same order writeToParcel uses.
         */
        public Base(Parcel source) {
            userName = source.readString();
            receivedEmail = source.readString();
            individual = source.readParcelable(UserInfoResponse.Base.Individual.class.getClassLoader());
        }

        public String getUserName() {
            return userName;
        }

        public String getReceivedEmail() {
            return receivedEmail;
        }

        public Individual getIndividual() {
            return individual;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The nested individual is written after the two strings; moving it without changing the
         * Parcel constructor would misread every field after it.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(userName);
            dest.writeString(receivedEmail);
            dest.writeParcelable(individual, flags);
        }

        /**
         * Name parts and birth date, all kept as strings. birthDate is never parsed, so its format
         * is whatever the constructor was given.
         */
        public static class Individual implements Parcelable {
            public static final Creator<Individual> CREATOR = new Creator<Individual>() {
                @Override
                public Individual createFromParcel(Parcel in) {
                    return new Individual(in);
                }

                @Override
                public Individual[] newArray(int size) {
                    return new Individual[size];
                }
            };
            private String familyName;
            private String givenName;
            private String birthDate;

            public Individual(String familyName, String givenName, String birthDate) {
                this.familyName = familyName;
                this.givenName = givenName;
                this.birthDate = birthDate;
            }

            /**
             * Reads familyName, givenName and birthDate in the order writeToParcel writes them.
             */
            public Individual(Parcel source) {
                familyName = source.readString();
                givenName = source.readString();
                birthDate = source.readString();
            }

            public String getFamilyName() {
                return familyName;
            }

            public String getGivenName() {
                return givenName;
            }

            public String getBirthDate() {
                return birthDate;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(familyName);
                dest.writeString(givenName);
                dest.writeString(birthDate);
            }
        }
    }
}
