/*
 * Lets the user export the device log to a text file they choose. The save button opens the system
 * document picker. The chosen URI comes back through onActivityResult, which reads the log with
 * getLogsString, writes it, reports the saved name and dismisses the dialog. A second path,
 * extractLogToFileAndWeb, writes only this process's lines straight to the public Downloads
 * folder. The listener's onClickBtnCancel is called from the cancel button and again whenever the
 * view is torn down.
 */
package tv.caldalin.android.lime.mobile.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.joda.time.format.DateTimeFormat;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.utils.ToastUtils;

public class SettingsSaveLogsDialog extends ADialog {
    /**
     * Request code that onActivityResult matches to recognise the result of the picker started in
     * startSaveFileDialog.
     */
    private static final int SAVE_FILE_RESULT = 1001;

    /**
     * Set only through setBtnOkListener; may be null, so every call site checks it first.
     */
    IBtnOkListener mBtnOkListener;

    public static SettingsSaveLogsDialog newInstance(IBtnOkListener btnOkListener) {
        SettingsSaveLogsDialog dialog = new SettingsSaveLogsDialog();
        dialog.setStyle(0, R.style.Theme_TransparentDialog);
        // Not cancelable, so the back key and outside touches leave it open; it closes only
        // through the cancel button or a completed save.
        dialog.setCancelable(false);
        dialog.setBtnOkListener(btnOkListener);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature must run before the window content is added, which is why it happens
        // here, before the view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_fragment_settings_save_log, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews(getView());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume, so the keyboard stays hidden after returning from the picker as
        // well.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Runs on every view teardown, including the dismiss after a successful save, so the
        // listener hears onClickBtnCancel however the dialog closed.
        if (mBtnOkListener != null) {
            mBtnOkListener.onClickBtnCancel();
        }
    }

    private void initViews(View view) {

        view.findViewById(R.id.btnLogSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSaveFileDialog();
            }
        });

        view.findViewById(R.id.btnDialogCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();

                if (mBtnOkListener != null) {
                    mBtnOkListener.onClickBtnCancel();
                }

            }
        });

    }


    private void startSaveFileDialog(){
        // ACTION_CREATE_DOCUMENT with CATEGORY_OPENABLE asks the system picker for a new
        // plain-text document that can be opened as a stream; the user picks the place and may
        // rename it.
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.setType("text/plain");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The hh field is a 12-hour clock, so a save at 14:05:09 suggests a name containing
        // 02:05:09, followed by "_", the lowercased app name and ".log".
        String fileName = DateTimeFormat.forPattern("dd.MM.yyyy hh:mm:ss")
                .print(System.currentTimeMillis()) + "_" + requireContext().getString(R.string.app_name).toLowerCase() + ".log";
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        startActivityForResult(intent, SAVE_FILE_RESULT);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker returns here with no message and leaves the dialog open.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == SAVE_FILE_RESULT) {
            // data.getData() is the URI of the document the picker created; try-with-resources
            // closes the stream on every exit, including the early returns.
            try (OutputStream sd = requireContext().getContentResolver().openOutputStream(data.getData())) {
                // If reading the log failed, getLogsString has shown the error and returns null;
                // the dialog then stays open with nothing written.
                String logs = getLogsString(requireContext());
                if (logs == null) return;
                sd.write(logs.getBytes("UTF-8"));

                // The display name is read back from the provider because the name the user
                // confirmed may differ from the suggested title.
                Cursor returnCursor =
                        requireContext().getContentResolver().query(data.getData(), new String[]{"_display_name"}, null, null, null);
                String fileName;
                try {
                    returnCursor.moveToFirst();
                    fileName = returnCursor.getString(0);
                } finally {
                    if (returnCursor != null) {
                        returnCursor.close();
                    }
                }
                ToastUtils.show(requireContext(), requireContext().getString(R.string.settings_log_file_save_in) + fileName);

                // Dismissal happens only after the whole log has been written and the name shown.
                dismiss();
                return;
            } catch (IOException e) {
                // An IOException from opening or writing the stream is shown as a toast, and the
                // dialog stays open for another try.
                ToastUtils.show(requireContext(), e.toString());
            }
        }
    }

    private String getLogsString(Context context) {
        try {
            // The -d flag makes logcat dump its current buffer and exit, so readLine eventually
            // returns null. The threadtime format adds time, pid and tid to each line, and *:*
            // keeps every tag at every priority.
            String cmd = String.format("logcat -d -v threadtime *:*");
            Process process = Runtime.getRuntime().exec(cmd);
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            StringBuilder log = new StringBuilder();
            String line;

            // Each line gets a trailing newline, so three lines give three newline characters; an
            // empty buffer yields "" rather than null.
            while ((line = bufferedReader.readLine()) != null) {
                log.append(line);
                log.append("\n");
            }
            return log.toString();
        } catch (IOException e) {
            ToastUtils.show(context, e.toString());
        }
        return null;
    }

    /**
     * Returns the target File even when an IOException occurred, in which case the file may be
     * missing or only partly written.
     */
    public File extractLogToFileAndWeb(Context context) {
        String fileName = DateTimeFormat.forPattern("dd.MM.yyyy hh:mm:ss")
                .print(System.currentTimeMillis()) + "_applog.log";
        File log = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS),
                fileName);
        try {
            // Get the Process ID
            int mPID = android.os.Process.myPid();

            String cmd = String.format("logcat -d -v threadtime *:*");
            Process process = Runtime.getRuntime().exec(cmd);
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            StringBuilder log_here = new StringBuilder();
            String line;

            // Keep only the lines that mention this process
            String pid_str = String.valueOf(mPID);
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains(pid_str)) {
                    log_here.append(line);
                    log_here.append("\n");
                }
            }

            // FileWriter creates or overwrites the file and uses the platform default charset.
            FileWriter out = new FileWriter(log);

            out.write(log_here.toString());
            out.close();

            ToastUtils.show(context, context.getString(R.string.settings_log_file_save_in) + log.getAbsolutePath());

        } catch (IOException e) {
            ToastUtils.show(context, e.toString());
        }
        return log;
    }

    public void setBtnOkListener(IBtnOkListener btnOkListener) {
        this.mBtnOkListener = btnOkListener;
    }

    /**
     * Implemented by the caller to learn that the dialog was cancelled or its view destroyed.
     */
    public interface IBtnOkListener {

        void onClickBtnCancel();
    }

}
