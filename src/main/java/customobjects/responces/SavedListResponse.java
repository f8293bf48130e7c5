/*
 * Binds a saved-list reply from JSON with Gson and makes the whole tree Parcelable. The outer
 * response holds a code, status, message and an ApiData object. ApiData holds a list of SavedRows,
 * and each SavedRows is an id, name and order, all Strings. Parcelling runs top down, using
 * writeParcelable for data, writeTypedList for the rows and plain strings inside each row, and the
 * readers rebuild the same tree through the matching CREATOR at each level. Each toString nests
 * the inner one, so printing the outer object prints every row.
 */
package customobjects.responces;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SavedListResponse implements Parcelable {

    @SerializedName("resp_code")
    private String respCode;
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private ApiData data;

    /**
     * Reads respCode, status, message and data in the order that writeToParcel, further down,
     * writes them. The two must change together.
     */
    protected SavedListResponse(Parcel in) {
        respCode = in.readString();
        status = in.readString();
        message = in.readString();
        // readParcelable reads the class name stored by writeParcelable and loads ApiData through
        // its class loader. A null data field comes back null.
        data = in.readParcelable(ApiData.class.getClassLoader());
    }

    public static final Creator<SavedListResponse> CREATOR = new Creator<SavedListResponse>() {
        @Override
        public SavedListResponse createFromParcel(Parcel in) {
            return new SavedListResponse(in);
        }

        @Override
        public SavedListResponse[] newArray(int size) {
            return new SavedListResponse[size];
        }
    };

    public static Creator<SavedListResponse> getCREATOR() {
        return CREATOR;
    }

    /**
     * Static nested class, so it can be created on its own, as Gson and CREATOR do, without an
     * enclosing SavedListResponse.
     */
    public static class ApiData implements Parcelable {

        @SerializedName("rows")
        private List<SavedRows> savedRows;

        public static final Creator<ApiData> CREATOR = new Creator<ApiData>() {
            @Override
            public ApiData createFromParcel(Parcel in) {
                return new ApiData(in);
            }

            @Override
            public ApiData[] newArray(int size) {
                return new ApiData[size];
            }
        };

        public static Creator<ApiData> getCREATOR() {
            return CREATOR;
        }

        public List<SavedRows> getSavedRows() {
            return savedRows;
        }

        @Override
        public String toString() {
            return "ApiData{" +
                    "savedRows=" + savedRows +
                    '}';
        }

        public static class SavedRows implements Parcelable {
            @SerializedName("id")
            private String id;
            @SerializedName("name")
            private String name;
            /**
             * order arrives as a String exactly as sent, and nothing in this class parses it.
             */
            @SerializedName("order")
            private String order;

            public static final Creator<SavedRows> CREATOR = new Creator<SavedRows>() {
                @Override
                public SavedRows createFromParcel(Parcel in) {
                    return new SavedRows(in);
                }

                @Override
                public SavedRows[] newArray(int size) {
                    return new SavedRows[size];
                }
            };

            public static Creator<SavedRows> getCREATOR() {
                return CREATOR;
            }

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getOrder() {
                return order;
            }

            @Override
            public String toString() {
                return "SavedRows{" +
                        "id='" + id + '\'' +
                        ", name='" + name + '\'' +
                        ", order='" + order + '\'' +
                        '}';
            }

            public SavedRows() {
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.id);
                dest.writeString(this.name);
                dest.writeString(this.order);
            }


            protected SavedRows(Parcel in) {
                this.id = in.readString();
                this.name = in.readString();
                this.order = in.readString();
            }

        }

        public ApiData() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the list size and then each row through SavedRows.writeToParcel.
            // createTypedArrayList in the Parcel constructor reads it back with SavedRows.CREATOR.
            dest.writeTypedList(this.savedRows);
        }


        protected ApiData(Parcel in) {
            this.savedRows = in.createTypedArrayList(SavedRows.CREATOR);
        }

    }

    public SavedListResponse() {

    }


    public ApiData getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getRespCode() {
        return respCode;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "SavedListResponse{" +
                "respCode='" + respCode + '\'' +
                ", status='" + status + '\'' +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.respCode);
        dest.writeString(this.status);
        dest.writeString(this.message);
        // The nested ApiData is written with its class name first, which readParcelable in the
        // Parcel constructor needs in order to rebuild it.
        dest.writeParcelable(this.data, flags);
    }

}
