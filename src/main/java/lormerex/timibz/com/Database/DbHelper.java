package lormerex.timibz.com.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Keeps one row per bundled story file (the assets of every language).
 */
public class DbHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "stories.db";
    public static final String TABLE_STORIES = "stories";
    private static final String[] LANGUAGE_FOLDERS = {"English", "Spanish", "Romanian", "Portuguese", "Hindi"};
    private Context context;

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
        this.context = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_STORIES + " (id INTEGER, language TEXT, type TEXT, title TEXT, category TEXT, path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STORIES);
        onCreate(db);
    }

    /**
     * Reads the header tags of each file under "<Language>/stories" the way the story list does
     * (the last line holding a tag wins) and stores them with the file's asset path. The type is
     * trimmed and lower-cased as the list does.
     */
    public void insertAllStories() {
        SQLiteDatabase db = getWritableDatabase();
        for (String folder : LANGUAGE_FOLDERS) {
            String storiesPath = folder + "/stories";
            try {
                for (String file : context.getAssets().list(storiesPath)) {
                    String path = storiesPath + "/" + file;
                    ContentValues values = new ContentValues();
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(path), StandardCharsets.UTF_8))) {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            String id = tagValue(line, "storyid");
                            if (id != null) {
                                values.put("id", Integer.parseInt(id));
                            }
                            String type = tagValue(line, "type");
                            putTag(values, "type", type == null ? null : type.toLowerCase());
                            putTag(values, "title", tagValue(line, "title"));
                            putTag(values, "language", tagValue(line, "language"));
                            putTag(values, "category", tagValue(line, "category"));
                        }
                    }
                    values.put("path", path);
                    db.insert(TABLE_STORIES, null, values);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Nothing reads the table while the app runs, so the connection is not kept open.
        close();
    }

    private static void putTag(ContentValues values, String column, String value) {
        if (value != null) {
            values.put(column, value.trim());
        }
    }

    private static String tagValue(String line, String tag) {
        String[] parts = line.split("<" + tag + ">");
        if (parts.length != 2) {
            return null;
        }
        return parts[1].split("</" + tag + ">")[0];
    }
}
