package tv.caldalin.ffmpeg_adapter;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131886124;

        private string() {
        }
    }
}
