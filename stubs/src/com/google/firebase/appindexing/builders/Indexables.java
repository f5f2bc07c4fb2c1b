// Stand-in for Firebase App Indexing (com.google.firebase.appindexing.builders.Indexables): only the builders the app uses.
package com.google.firebase.appindexing.builders;

public final class Indexables {
    private Indexables() {
    }

    public static final class VideoObjectBuilder extends IndexableBuilder<VideoObjectBuilder> {
        VideoObjectBuilder() {
            super("VideoObject");
        }
    }

    public static final class DigitalDocumentBuilder extends IndexableBuilder<DigitalDocumentBuilder> {
        DigitalDocumentBuilder() {
            super("DigitalDocument");
        }
    }

    public static final class MusicRecordingBuilder extends IndexableBuilder<MusicRecordingBuilder> {
        MusicRecordingBuilder() {
            super("MusicRecording");
        }
    }

    public static VideoObjectBuilder videoObjectBuilder() {
        return new VideoObjectBuilder();
    }

    public static DigitalDocumentBuilder digitalDocumentBuilder() {
        return new DigitalDocumentBuilder();
    }

    public static MusicRecordingBuilder musicRecordingBuilder() {
        return new MusicRecordingBuilder();
    }
}
