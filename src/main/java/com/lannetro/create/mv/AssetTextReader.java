/*
 * RxJava mapping function that takes an asset path and returns that asset's whole text.
 * DefaultMvRepository uses it to read the MV list JSON, which MvResponseParser then parses. The
 * one shared instance holds no state.
 */
package com.lannetro.create.mv;

import android.content.res.AssetManager;

import com.talriza.chat.base.app.BaseApplication;

import io.reactivex.functions.Function;
import kotlin.Metadata;
import kotlin.jvm.internal.Ref;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

@Metadata
final class AssetTextReader<T, R> implements Function<T, R> {
    public static final AssetTextReader instance = new AssetTextReader<>();

    private AssetTextReader() {
    }

    /**
     * 读取文件内容
     */
    private String readAssetText(String localPath) {
        try {
            AssetManager assetManager = BaseApplication.getInstance().getAssets();
            InputStream is = assetManager.open(localPath);
            StringBuilder content = new StringBuilder();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
            Ref.ObjectRef<String> line = new Ref.ObjectRef<>();

            // readLine drops line terminators, so the lines are joined with no separator between
            // them.
            while ((line.element = bufferedReader.readLine()) != null) {
                content.append(line.element);
            }

            return content.toString();
        } catch (IOException e) {
            // Any failure to open or read the asset yields an empty JSON object rather than an
            // error, so the stream goes on.
            e.printStackTrace();
            return "{}";
        }
    }

    @Override
    public final Object apply(Object t) {
        return this.readAssetText((String) t);
    }
}
