/*
 * Base view for a folder shown over the screen. Once inflated, it listens to its close control and
 * its content view itself. bind keeps the FolderInfo that getInfo returns, and a tap on the close
 * control asks the Shell given through setLauncher to close the folder. Subclasses fill the
 * content in bind and handle taps in onItemClick; here a tap on an item does nothing.
 */
package com.android.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdador.android.breeze.launcher.R;
import com.galdador.android.breeze.launcher.Shell;

/**
 * A folder Shell shows full screen over its DragLayer: a close control and the folder's content
 * (@id/close and @id/content of its layout).
 */
public class Folder extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
    protected Shell mLauncher;
    protected FolderInfo mInfo;
    protected TextView mCloseButton;
    protected AbsListView mContent;

    public Folder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A layout without these ids gives null here, and the listener call on the next line then
        // fails.
        mCloseButton = (TextView) findViewById(R.id.close);
        mCloseButton.setOnClickListener(this);
        mContent = (AbsListView) findViewById(R.id.content);
        mContent.setOnItemClickListener(this);
    }

    public void setLauncher(Shell launcher) {
        mLauncher = launcher;
    }

    public void bind(FolderInfo info) {
        mInfo = info;
    }

    public FolderInfo getInfo() {
        return mInfo;
    }

    public void onOpen() {
        mContent.requestFocus();
    }

    public void onClose() {
    }

    public void onClick(View v) {
        // Needs setLauncher first, because mLauncher is null until then.
        mLauncher.closeFolder();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
