/*
 * Holds app-wide static values: session fields filled at runtime, fixed strings and codes for
 * purchases, prices, upload and download states, adapter modes, notification and friend actions,
 * broadcast keys, and the result code FullScreenImage uses after a delete. getPlans and
 * getDrawable turn a venue position into a place-type name or a drawable id by refilling the
 * shared venues list, so both share that list and one index order.
 */
package com.app.playdate.utility;

import com.app.playdate.R;

import java.util.ArrayList;

public class Global {


    /**
     * These have no initial value here and hold whatever is assigned at runtime; USER_ID is 0
     * until then.
     */
    public static String SECRET_KEY;
    public static int USER_ID;
    public static String ACCESS_KEY;
    public static String ACCESS_USERNAME = "nousername";
    public static String IS_TESTDATA = "1";
    public static double CHECKED_IN_DISTANCE = 0.08;
    public static final String FORTY_SEARCH = "40 Search";
    public static final String TWENTY_SEARCH = "20 Search";
    public static final String TEN_SEARCH = "10 Search";
    public static final String ONE_MONTH_MESSAGE = "com.one_month_free_message";
    public static final String SIX_MONTH_MESSAGE = "com.six_month_free_message";
    public static final String ONE_YEAR_MESSAGE = "one_year_free_messaging";
    public static final String ONE_MONTH_FILTER="com.one_month_free_filetrs";
    public final static String SIX_MONTHS = "6 Months";
    public static final String ONE_YEAR = "1 Year";
    public final static String ONE_MONTHS = "1 Month";
    public static final String SEVEN_DAYS = "7 Days";
    public static final String FORTY_SEARCH_PURCHASE = "com.forty_search";
    public static final String TWENTY_SEARCH_PURCHASE = "com.twenty_search";
    public static final String TEN_SEARCH_PURCHASE = "com.ten_search";
    public static final String FORTY_PRICE = "$8.00";
    public static final String TWENTY_SEARCH_PRICE = "$5.00";
    public static final String TEN_SEARCH_PRICE = "$2.00";
    public static final String SIX_MONTH_MESSAGE_PRICE = "$20.00";
    public static final String ONE_YEAR_MESSAGE_PRICE = "$100";
    public static final String ONE_MONTH_MESSAGE_PRICE="$25.00";
    /**
     * Values overlap across groups: IMAGE_UPLOADING and UPLOADING are both "1", while
     * IMAGE_UPLOADED, UPLOADED and AUDIO are all "2". A value alone cannot tell these apart.
     */
    public static final String IMAGE_UPLOADING = "1";
    public static final String IMAGE_UPLOADED = "2";
    /**
     * Adapter display modes, numbered 0 to 4.
     */
    public static final int ADAPTER_GRID = 0;
    public static final int ADAPTER_LIST = 1;
    public static final int ADAPTER_DETAIL_LIST = 2;
    public static final int ADAPTER_MAP = 3;
    public static final int ADAPTER_GALLERY = 4;
    /**
     * Rewritten by every getPlans or getDrawable call, so it holds only the ten entries of the
     * last call.
     */
    public static ArrayList<String> venues = new ArrayList<>();
    public static String DEVICE_TYPE = "android";
    public static final String IMAGE = "0";
    public static final String AUDIO = "2";
    public static final String VIDEO_UPLOADING = "3";
    public static final String VIDEO_UPLOADED = "4";
    public static final String DOWNLOAD_IN_PROGRESS = "5";
    public static final String DOWNLOAD_SUCCESS = "6";
    public static final String DOWNLOAD_PENDING = "7";
    public static final String UPLOADING = "1";
    public static final String UPLOADED = "2";
    /**
     * Intent extra keys for notifications. KEY_NOTIFICATION_USER_ID is the same "user_id" key that
     * FullScreenImage reads.
     */
    public final static String KEY_NOTIFICATION_TYPE = "Notification_Type";
    public final static String KEY_FRAGMENT_NOTIFICATION_ID = "fragmentNotificationId";
    public final static String KEY_NOTIFICATION_USER_ID = "user_id";

    public static final String broadcastEventChange = "eventChange";
    public static final String broadcastKeyEvent = "event";
    public static final String broadcastKeyObj = "object";
    /**
     * Used as a result code, not a request code, in FullScreenImage.setResultData.
     */
    public static final int KEY_DELETE_MEDIA= 100;

    /**
     * Clears venues, refills it with ten place types and returns the one at position. Valid
     * positions are 0 to 9, and any other value throws IndexOutOfBoundsException. For example,
     * position 5 returns "park".
     */
    public static String getPlans(int position) {
        venues.clear();
        venues.add("restaurant");
        venues.add("stadium");
        venues.add("night_club");
        venues.add("university");
        venues.add("lodging");
        venues.add("park");
        venues.add("bar");
        venues.add("amusement_park");
        venues.add("city_hall");
        venues.add("gym");
        return venues.get(position);
    }

    /**
     * Uses the same index order as getPlans and returns the drawable resource id as a decimal
     * string. For example, position 5 pairs "park" with ic_beach.
     */
    public static String getDrawable(int position) {
        venues.clear();
        venues.add(String.valueOf(R.drawable.ic_restaurant));
        venues.add(String.valueOf(R.drawable.ic_stadium));
        venues.add(String.valueOf(R.drawable.ic_nightclub));
        venues.add(String.valueOf(R.drawable.ic_college));
        venues.add(String.valueOf(R.drawable.ic_hotel));
        venues.add(String.valueOf(R.drawable.ic_beach));
        venues.add(String.valueOf(R.drawable.ic_bar));
        venues.add(String.valueOf(R.drawable.ic_amusement));
        venues.add(String.valueOf(R.drawable.ic_lounges));
        venues.add(String.valueOf(R.drawable.ic_gym));
        return venues.get(position);
    }
    /**
     * Although this inner class is not static, its int fields are compile-time constants, so they
     * can be read as Global.FriendOperations.BLOCK without an instance.
     */
    public class FriendOperations {
        public static final int SEND_FRIEND_REQ = 1;
        public static final int ACCEPT_FRD_REQ = 2;
        public static final int BLOCK = 3;
        public static final int POKE = 4;
        public static final int LIKE = 5;
        public static final int DIS_LIKE = 6;
        public static final int DIS_POKE = 7;
        public static final int CANCEL_FRD_REQ = 8;

    }

    /**
     * UNBLOCK, REJECT and UNFRIEND reuse the values of DIS_LIKE, DIS_POKE and CANCEL_FRD_REQ, so a
     * code can only be read once you know which of the two classes it belongs to.
     */
    public class FriendRemoveOperation {
        public static final int UNBLOCK = 6;
        public static final int REJECT = 7;
        public static final int UNFRIEND = 8;
    }

    /**
     * <h>NotificationType</h>
     * <p>Constants which are used to denote type of notification</p>
     */
    public class NotificationType {
        public static final int FRD_REQ_ACCEPT = 1;
        public static final int POKE = 2;
        public static final int LIKE = 3;
        public static final int NEW_MESSAGE = 4;
        public static final int NEW_MATCH=5;
        public static final int NEW_REQUEST=6;
    }

    public static final String MESSAGE_TEXT = "1";
    public static final String MESSAGE_MEDIA = "2";


}
