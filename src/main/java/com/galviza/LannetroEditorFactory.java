/*
 * Two static methods each build a different editor implementation from the same clips, context and
 * listener and return it through the IEditor interface.
 */
package com.galviza;

import android.content.Context;

import com.galviza.editor.LannetroEditor;
import com.galviza.editor.LannetroEditor2;

public class LannetroEditorFactory {
    public static IEditor createLannetroEditor2(Clip[] clips, Context context, IEditorListener listener) {
        IEditor editor = new LannetroEditor2(clips, context, listener);
        return editor;
    }

    public static IEditor createLannetroEditor(Clip[] clips, Context context, IEditorListener listener) {
        IEditor editor = new LannetroEditor(clips, context, listener);
        return editor;
    }
}
