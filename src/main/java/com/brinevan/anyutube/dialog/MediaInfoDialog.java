/*
 * Shows a cancelable dialog of file details for one library item, with rename and copy-source
 * actions. The item and a music flag are fixed at construction. showDialog fills every label from
 * the item, falls back to the file's last-modified time for missing dates, and then shows the
 * dialog. Rename closes this dialog and hands the same item and flag to RenameMusicDialog.
 */
package com.brinevan.anyutube.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.brinevan.anyutube.R;
import com.brinevan.anyutube.custom.CustomToast;
import com.brinevan.anyutube.custom.text.CustomTextView;
import com.brinevan.anyutube.entity.LibraryFileItem;
import com.brinevan.anyutube.router.IntentUtils;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.utils.PixelUtils;
import com.kcode.lib.utils.StringUtil;
import com.kcode.lib.utils.media.MediaUtils;

import java.io.File;

public class MediaInfoDialog extends BaseDialog implements View.OnClickListener {
    private Activity                   context;
    private CustomTextView mTvTitle;
    private CustomTextView mTvFormat;
    private CustomTextView mTvDuration;
    private CustomTextView mTvSize;
    private CustomTextView mTvPath;
    private CustomTextView mTvCreateDate;
    private CustomTextView mTvModifyDate;
    private CustomTextView mTvSource;
    private ImageView                  mIvClose;
    private LibraryFileItem            item;
    private boolean                    music;
    private CustomTextView mTvRename;
    private CustomTextView mTvCopy;

    public MediaInfoDialog(Activity context, LibraryFileItem item, boolean music) {
        super(context, R.style.bottomDialogStyle);
        this.context = context;
        this.item = item;
        this.music = music;
    }

    @Override
    protected void init_dialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.music_info_dialog, null);
        // The content spans the full screen width and matches the parent's height. Back press and
        // outside taps close it.
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), ViewGroup.LayoutParams.MATCH_PARENT));
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        mTvTitle = (CustomTextView) view.findViewById(R.id.tv_name);
        mTvFormat = (CustomTextView) view.findViewById(R.id.tv_format);
        mTvDuration = (CustomTextView) view.findViewById(R.id.tv_duration);
        mTvSize = (CustomTextView) view.findViewById(R.id.tv_size);
        mTvPath = (CustomTextView) view.findViewById(R.id.tv_path);
        mTvCreateDate = (CustomTextView) view.findViewById(R.id.tv_create_date);
        mTvModifyDate = (CustomTextView) view.findViewById(R.id.tv_modify_date);
        mTvSource = (CustomTextView) view.findViewById(R.id.tv_source);
        mIvClose = (ImageView) view.findViewById(R.id.iv_close);
        mTvRename = (CustomTextView) view.findViewById(R.id.tv_rename);
        mTvCopy = (CustomTextView) view.findViewById(R.id.tv_copy);

        mIvClose.setOnClickListener(this);
        mTvCopy.setOnClickListener(this);
        mTvRename.setOnClickListener(this);
    }

    public void showDialog() {
        // With a null item nothing is filled and the dialog is never shown.
        if (item != null) {
            // DateUtils.formatElapsedTime treats its argument as seconds, so the value from
            // MediaUtils is displayed as a count of seconds.
            long duration = MediaUtils.getAudioDuration(item.getFileAbsolutePath());
            // The span range 0 to 6 covers exactly the "Title:" label. Each label below uses an
            // end index equal to its own label length (9, 5, 13, 14, 7), so changing a label's
            // text also requires changing its index.
            mTvTitle.setText(StringUtil.getColorSpannable(getContext().getResources().getColor(R.color.color_c5c5c5), "Title:\t\t" + item.getFileName(), 0, 6));
            String format = LibraryFileItem.getFormat(item.getBit(), item.getFormat());
            mTvFormat.setText(format);
            mTvDuration.setText(StringUtil.getColorSpannable(getContext().getResources().getColor(R.color.color_c5c5c5), "Duration:\t\t" + DateUtils.formatElapsedTime(duration), 0, 9));
            mTvSize.setText(StringUtil.getColorSpannable(getContext().getResources().getColor(R.color.color_c5c5c5), "Size:\t\t" + LibraryFileItem.getDataSize(item.getFileSize()), 0, 5));
            mTvPath.setText(item.getFileAbsolutePath());
            // A null or empty item date falls back to the file's last-modified time, formatted as
            // yyyy.MM.dd HH:mm. For a missing file, File.lastModified returns 0, and that value is
            // formatted too.
            String createDate=TextUtils.isEmpty(item.getCreateDate())?StringUtil.getFormatTime(new File(item.getFileAbsolutePath()).lastModified(), "yyyy.MM.dd HH:mm"):item.getCreateDate();
            String modifyDate=TextUtils.isEmpty(item.getModifyDate())?StringUtil.getFormatTime(new File(item.getFileAbsolutePath()).lastModified(), "yyyy.MM.dd HH:mm"):item.getModifyDate();
            // Dots become slashes in both dates, so the fallback pattern displays as yyyy/MM/dd
            // HH:mm.
            createDate = createDate.replace('.', '/');
            modifyDate = modifyDate.replace('.', '/');
            // If at most two characters follow the last slash, that slash is turned back into a
            // colon. For example, a stored value ending in HH.mm becomes HH/mm above and then
            // HH:mm here. yyyy/MM/dd HH:mm has eight characters after its last slash, so it is
            // left alone. Only the modified date gets this step.
            int index=modifyDate.lastIndexOf("/");
            if(index!=-1&& modifyDate.length()-index-1<=2){
                StringBuilder modifyBuilder=new StringBuilder();
                for(int i=0;i<modifyDate.length();i++){
                    if(i==index){
                        modifyBuilder.append(':');
                    }else{
                        modifyBuilder.append(modifyDate.charAt(i));
                    }
                }
                modifyDate=modifyBuilder.toString();
            }
            mTvCreateDate.setText(StringUtil.getColorSpannable(getContext().getResources().getColor(R.color.color_c5c5c5), "Created Date:\t\t" + createDate, 0, 13));
            mTvModifyDate.setText(StringUtil.getColorSpannable(getContext().getResources().getColor(R.color.color_c5c5c5), "Modified Date:\t\t" + modifyDate, 0, 14));
            mTvSource.setText(StringUtil.getColorSpannable(getContext().getResources().getColor(R.color.color_c5c5c5), "Source:\n" + item.getSource(), 0, 7));
            show();
        }

    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_rename:
                dismiss();
                // This dialog is dismissed first, and the rename dialog takes its place. It
                // receives the item's id, the music flag and the current file name.
                new RenameMusicDialog(context, item.getId(), music, item).showDialog(item.getFileName());
                break;
            case R.id.tv_copy:
                // The source text is copied, not the path, and this dialog stays open.
                IntentUtils.copy(context, item.getSource());
                CustomToast.showToast(context, "Text copied.Long Press to past.", Toast.LENGTH_SHORT);
                break;
        }
    }
}
