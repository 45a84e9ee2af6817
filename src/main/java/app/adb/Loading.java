package app.adb;

import androidx.transition.PingResult;

public final class Loading extends PingResult {
    public static final Loading INSTANCE = new Loading();
}
