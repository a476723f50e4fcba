package jp.daldabex.sound;

import android.content.res.AssetFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;

import jp.daldabex.DebugLog;
import jp.daldabex.MainFragment;

/**
 * Loads _Path into the owner's player, first as a file and then as an asset.
 */
class MediaPlayerManager$5 extends MediaPlayerManager.MyRunable {
    final MediaPlayerManager owner;

    MediaPlayerManager$5(MediaPlayerManager manager, String path, boolean video) {
        manager.super(path, video);
        this.owner = manager;
    }

    @Override
    public void run() {
        owner.CreateMediaPlayer();
        DebugLog.v("MeditPlayer", "Path:" + this._Path + ":video:" + this._bVideo);
        owner.prepear_flag = false;
        AssetFileDescriptor ResID = null;
        boolean Retry = false;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(this._Path);
            owner.mp.setDataSource(fis.getFD());
            fis.close();
            owner.mp.prepareAsync();
        } catch (Exception e) {
            // Any failure while opening, setting or preparing the file leads to the asset
            // fallback, with the file closed.
            Retry = true;
            if (fis != null) try { fis.close(); } catch (IOException e3) { }
        }
        // ファイルとして開けない場合はアセットから読み込む
        if (Retry) {
            String RetryStr;
            // An asset name is relative: strip the documents prefix, or else a leading '_'
            // ("_bgm.ogg" becomes "bgm.ogg").
            if (this._Path.indexOf(MainFragment.LocalDocuments_Path) == 0) {
                RetryStr = this._Path.substring(MainFragment.LocalDocuments_Path.length());
            } else {
                RetryStr = this._Path;
                if (RetryStr.indexOf('_') == 0) {
                    RetryStr = RetryStr.substring(1);
                }
            }
            try {
                DebugLog.v("MeditPlayer", "PathChange:" + RetryStr);
                ResID = owner.parent_context.getAssets().openFd(RetryStr);
                owner.mp.setDataSource(ResID.getFileDescriptor(), ResID.getStartOffset(), ResID.getLength());
                ResID.close();
                // Unlike the asynchronous file path, the asset path prepares synchronously.
                owner.mp.prepare();
            } catch (IOException e2) {
                e2.printStackTrace();
                if (ResID != null) try { ResID.close(); } catch (IOException e3) { }
                // On failure, movie and empty are left unchanged.
                return;
            }
        }
        owner.movie = this._bVideo;
        if (owner.movie) {
            owner.InitVideoView();
        }
        owner.empty = false;
    }
}
