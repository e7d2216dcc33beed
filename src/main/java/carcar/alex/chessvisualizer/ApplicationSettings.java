/*
 * Keeps the app's user settings in memory and mirrors them to a private two-line text file: four
 * '0'/'1' flags on the first line, the longest streak on the second. The constructor loads the
 * file, or saves defaults when none can be read. Every setter updates its field and then rewrites
 * the whole file through encode and setSettings.
 */
package carcar.alex.chessvisualizer;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class ApplicationSettings {
    private Context context = null;
    private boolean soundOn = false; //Initialize with defaults
    private boolean blackPerspective = false;
    private boolean algebraicNotation = true;
    private boolean view2d = false;
    private int longestStreak = 0;
    private static final String CHESSVISION_SETTINGS = "chessvision-settings.txt";

    public ApplicationSettings(Context context) {
        this.context = context;
        String settings = getSettings();
        // A null result means no first line could be read, as with a missing or empty file, so the
        // field defaults are saved at once.
        if(settings == null)
            setSettings(encode());
        else {
            decode(settings);
        }
    }

    private void decode(String settings) {
        // A string shorter than four characters leaves every flag at its default, and any
        // character other than '1' reads as false.
        if (settings.length() >= 4) {
            soundOn = (settings.charAt(0) == '1');
            blackPerspective = (settings.charAt(1) == '1');
            algebraicNotation = (settings.charAt(2) == '1');
            view2d = (settings.charAt(3) == '1');
        }
    }

    /**
     * The flag order must match decode: sound, black perspective, algebraic notation, 2D view.
     * With the defaults this gives "0010".
     */
    private String encode() {
        String settings = "";
        settings = settings + (soundOn ? "1" : "0");
        settings = settings + (blackPerspective ? "1" : "0");
        settings = settings + (algebraicNotation ? "1" : "0");
        settings = settings + (view2d ? "1" : "0");
        return settings;
    }

    public boolean isSoundOn() {
        return soundOn;
    }

    public void setSoundOn(boolean soundOn) {
        this.soundOn = soundOn;
        setSettings(encode());
    }

    public boolean isBlackPerspective() {
        return blackPerspective;
    }

    public void setBlackPerspective(boolean blackPerspective) {
        this.blackPerspective = blackPerspective;
        setSettings(encode());
    }

    public boolean isAlgebraicNotation() {
        return algebraicNotation;
    }

    public void setAlgebraicNotation(boolean algebraicNotation) {
        this.algebraicNotation = algebraicNotation;
        setSettings(encode());
    }

    public boolean isView2d() {
        return view2d;
    }

    public void setView2d(boolean view2d) {
        this.view2d = view2d;
        setSettings(encode());
    }

    public int getLongestStreak() {
        return longestStreak;
    }

    public void setLongestStreak(int longestStreak) {
        this.longestStreak = longestStreak;
        setSettings(encode());
    }

    private String getSettings() {
        String settings = null;
        try {
            InputStream in = context.openFileInput(CHESSVISION_SETTINGS);
            if ( in != null) {
                InputStreamReader streamReader = new InputStreamReader(in);
                BufferedReader reader = new BufferedReader(streamReader);
                settings = reader.readLine();
                try {
                    // A missing or non-numeric second line throws here. The finally block still
                    // closes the stream, the outer catch logs the error, the flags already read
                    // are returned, and longestStreak keeps its old value.
                    longestStreak = Integer.parseInt(reader.readLine());
                } finally {
                    in.close();
                }
            }
        }
        catch (FileNotFoundException e) {
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return settings;
    }

    private void setSettings(String settings) {
        try {
            // The file is private and each call replaces the whole file, so every setter saves all
            // fields.
            OutputStreamWriter out = new OutputStreamWriter(context.openFileOutput(CHESSVISION_SETTINGS, Context.MODE_PRIVATE));
            // Writes the flags line and then the streak line, the same layout getSettings reads
            // back.
            out.write(settings + "\n" + longestStreak);
            out.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }


}
