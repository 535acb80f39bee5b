package lormerex.timibz.com.Models;

import android.os.CountDownTimer;

import lormerex.timibz.com.Database.DbHelper;
import lormerex.timibz.com.R;

/**
 * State shared by the offline screens. The tables are filled by StoriesCategoryGridviewActivity,
 * and the getters fill them again when a screen is restored without it.
 */
public class StaticData {
    public static DbHelper dbHelper;
    public static int click_story_postion = -1;
    public static boolean isTimerRunning;
    public static long mTimeLeftInMillis = 240000;
    public static long EndTime;
    public static CountDownTimer mCountDownTimer;

    public static int[] chatImages = new int[0];
    public static int chatSound;
    public static int[] buttonImages = new int[0];

    /**
     * Story images, picked by story id (the id wraps around the table).
     */
    public static void fillChatImages() {
        chatImages = new int[]{R.drawable.offline_image_0, R.drawable.offline_image_1,
                R.drawable.offline_image_2, R.drawable.offline_image_3, R.drawable.offline_image_4};
    }

    /**
     * The sound the readers play for each new message.
     */
    public static void fillChatSound() {
        chatSound = R.raw.offline_message_sound;
    }

    /**
     * Category images, picked by the category's line index in the category file.
     */
    public static void intializeButtonImages() {
        buttonImages = new int[]{R.drawable.offline_image_4, R.drawable.offline_image_3,
                R.drawable.offline_image_2, R.drawable.offline_image_1, R.drawable.offline_image_0};
    }

    /**
     * The offline screens open no links, so there is nothing to fill.
     */
    public static void intializeLinks() {
    }

    public static int getChatImage(int storyId) {
        if (chatImages.length == 0) {
            fillChatImages();
        }
        return chatImages[Math.abs(storyId) % chatImages.length];
    }

    public static int getChatSound() {
        if (chatSound == 0) {
            fillChatSound();
        }
        return chatSound;
    }

    public static int getButtonImage(int index) {
        if (buttonImages.length == 0) {
            intializeButtonImages();
        }
        return buttonImages[Math.abs(index) % buttonImages.length];
    }
}
