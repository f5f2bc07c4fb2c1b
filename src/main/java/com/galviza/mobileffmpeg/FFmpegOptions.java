/*
 * Assembles an ffmpeg command-line argument list from typed settings. Values are stored through
 * setters, usually via the nested Builder, and each private build* method turns one setting into
 * argument tokens, or into null when the setting is unset or out of range. Builder.build() calls
 * them in a fixed order and appends the non-null tokens to one shared commands list: prefix, seek
 * and duration first, then the inputs, then the output-side options, and the -y output pair last.
 * It returns null when the inputs array is empty.
 */
package com.galviza.mobileffmpeg;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FFmpegOptions {
    private String[] inputs;
    /**
     * Milliseconds. The default -1, or any negative value, leaves -ss out, while 0 still emits
     * "-ss 0.000".
     */
    private long startTime = -1;
    /**
     * Milliseconds, like startTime, but zero also leaves -t out.
     */
    private long duration = -1;

    /**
     * A negative value omits the option, so the -1 defaults leave crf and gop unset.
     */
    private int crf = -1;
    private int gop = -1;

    /**
     * Both width and height must be positive for -s to be emitted.
     */
    private int width = -1;
    private int height = -1;
    private String complexFilter;

    private String codecName;
    private String codecOptions;
    private String profile;
    private String preset;
    private String prefix;
    private String[] mapChannel;

    private String others;
    private String output;

    /**
     * Filled by build(), which appends to this list rather than replacing it and returns this same
     * list object.
     */
    private List<String> commands = new ArrayList<>();

    /**
     * Private, so instances come only from Builder.
     */
    private FFmpegOptions() {}

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setInputs(String[] inputs) {
        this.inputs = inputs;
    }

    public String[] getInputs() {
        return inputs;
    }

    /**
     * Puts "-i" before each path, so {"a.mp4","b.mp4"} gives -i a.mp4 -i b.mp4. An empty array
     * yields null, which makes build() stop.
     */
    private String[] buildInputs() {
        if (inputs.length == 0)
            return null;

        String[] result = new String[inputs.length * 2];
        int index = 0;
        for (String input : inputs) {
            result[index++] = "-i";
            result[index++] = input;
        }
        return result;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    private String[] buildPrefix() {
        // Split on single spaces, so each word becomes its own argument.
        return prefix == null ? null : prefix.split(" ");
    }

    // start time is kept in milliseconds and passed to ffmpeg as seconds
    private String[] buildSS() {
        if (startTime < 0)
            return null;
        // Splits milliseconds into whole seconds and a zero-padded three-digit fraction: 1500
        // gives "-ss", "1.500" and 65 gives "-ss", "0.065".
        return String.format(Locale.ENGLISH, "-ss %d.%03d", startTime / 1000, startTime % 1000).split(" ");
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    private String[] buildDuration() {
        if (duration <= 0)
            return null;
        // Formatted the same way as buildSS, so 2005 becomes "-t", "2.005".
        return String.format(Locale.ENGLISH, "-t %d.%03d", duration / 1000, duration % 1000).split(" ");
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    private String[] buildResolution() {
        if (width <= 0 || height <= 0)
            return null;
        // A width of 1280 and a height of 720 give "-s", "1280x720".
        return String.format(Locale.ENGLISH, "-s %dx%d", width, height).split(" ");
    }

    public String getComplexFilter() {
        return complexFilter;
    }

    public void setComplexFilter(String complexFilter) {
        this.complexFilter = complexFilter;
    }

    private String[] buildComplexFilter() {
        if (complexFilter == null)
            return null;
        // The whole string is split on spaces, so a filter text that contains spaces is broken
        // into several arguments.
        return String.format(Locale.ENGLISH, "-filter_complex %s", complexFilter).split(" ");
    }

    public void setCodecName(String codecName) {
        this.codecName = codecName;
    }

    public String getCodecName() {
        return codecName;
    }

    private String[] buildCodecName() {
        if (codecName == null)
            return null;
        // Selects the video encoder through -c:v.
        return String.format(Locale.ENGLISH, "-c:v %s", codecName).split(" ");
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getProfile() {
        return profile;
    }

    private String[] buildProfile() {
        return profile == null ? null : String.format(Locale.ENGLISH, "-profile %s", profile).split(" ");
    }

    public void setPreset(String preset) {
        this.preset = preset;
    }

    public String getPreset() {
        return preset;
    }

    public void setCrf(int crf) {
        this.crf = crf;
    }

    public int getCrf() {
        return crf;
    }

    private String[] buildCrf() {
        if (crf < 0)
            return null;
        return String.format(Locale.ENGLISH, "-crf %d", crf).split(" ");
    }

    private String[] buildPreset() {
        return preset == null ? null : String.format(Locale.ENGLISH, "-preset %s", preset).split(" ");
    }

    public void setGop(int gop) {
        this.gop = gop;
    }

    public int getGop() {
        return gop;
    }

    private String[] buildGop() {
        // %s prints the int in decimal, so a gop of 48 gives "-g", "48".
        return gop < 0 ? null : String.format(Locale.ENGLISH, "-g %s", gop).split(" ");
    }

    public void setCodecOptions(String codecOptions) {
        this.codecOptions = codecOptions;
    }

    public String getCodecOptions() {
        return codecOptions;
    }

    public void setOthers(String others) {
        this.others = others;
    }

    public String getOthers() {
        return others;
    }

    private String[] buildOthers() {
        // Free-form extra arguments, split on single spaces and placed just before the output.
        return others == null ? null : others.split(" ");
    }

    public void setOutput(String output) {
        this.output = output;
    }

    public String getOutput() {
        return output;
    }

    private String[] buildOutput() {
        // -y lets ffmpeg overwrite an existing output file.
        return new String[] {"-y", String.valueOf(output)};
    }

    public void setMapChannel(String[] mapChannel) {
        this.mapChannel = mapChannel;
    }

    public String[] getMapChannel() {
        return mapChannel;
    }

    private String[] buildMapChannel() {
        if (mapChannel == null)
            return null;

        // Uses the same pairing as buildInputs, with "-map" before each entry.
        String[] result = new String[mapChannel.length * 2];
        int index = 0;
        for (String channel : mapChannel) {
            result[index++] = "-map";
            result[index++] = channel;
        }
        return result;
    }

    /**
     * Returns the live list that build() fills, not a copy.
     */
    public List<String> getCommands() {
        return commands;
    }

    /**
     * Null entries inside the array are skipped.
     */
    private void add(String [] arr) {
        for (String s : arr)
            if (s != null)
                commands.add(s);
    }

    private void add(String s) {
        if (s != null)
            commands.add(s);
    }

    /**
     * Fluent front end. Each setter forwards to one FFmpegOptions instance and returns this for
     * chaining.
     */
    public static class Builder {
        FFmpegOptions options = new FFmpegOptions();

        public Builder setPrefix(String prefix) {
            options.setPrefix(prefix);
            return this;
        }

        public Builder setInputs(String... inputs) {
            options.setInputs(inputs);
            return this;
        }

        public Builder setStartTime(long startTime) {
            options.setStartTime(startTime);
            return this;
        }

        public Builder setDuration(long duration) {
            options.setDuration(duration);
            return this;
        }

        public Builder setWidth(int width) {
            options.setWidth(width);
            return this;
        }

        public Builder setHeight(int height) {
            options.setHeight(height);
            return this;
        }

        public Builder setComplexFilter(String complexFilter) {
            options.setComplexFilter(complexFilter);
            return this;
        }

        public Builder setCodecName(String codecName) {
            options.setCodecName(codecName);
            return this;
        }

        public Builder setCodecProfile(String profile) {
            options.setProfile(profile);
            return this;
        }

        /**
         * setCodecPreset and setPreset both write the same preset field, so the later call wins.
         */
        public Builder setCodecPreset(String preset) {
            options.setPreset(preset);
            return this;
        }

        public Builder setGop(int gop) {
            options.setGop(gop);
            return this;
        }

        public Builder setCrf(int crf) {
            options.setCrf(crf);
            return this;
        }

        public Builder setPreset(String preset) {
            options.setPreset(preset);
            return this;
        }

        public Builder setOthers(String others) {
            options.setOthers(others);
            return this;
        }

        public Builder setMapChannel(String... mapChannel) {
            options.setMapChannel(mapChannel);
            return this;
        }

        public Builder setOutput(String output) {
            options.setOutput(output);
            return this;
        }

        /**
         * Each build* method is evaluated twice, once for the null test and once for the add. They
         * have no side effects, so only one copy of the tokens is appended.
         */
        public List<String> build() {
            // ffmpeg applies options placed before -i to the input that follows, so -ss and -t
            // here act on reading the input.
            if (options.buildPrefix() != null)
                options.add(options.buildPrefix());
            if (options.buildSS() != null)
                options.add(options.buildSS());
            if (options.buildDuration() != null)
                options.add(options.buildDuration());

            // Any prefix, -ss and -t tokens already appended stay in commands when this returns
            // null.
            if (options.buildInputs() == null)
                return null;
            options.add(options.buildInputs());

            // Everything from here up to the output path comes after the inputs, so ffmpeg treats
            // it as output options.
            if (options.buildResolution() != null)
                options.add(options.buildResolution());
            if (options.buildComplexFilter() != null)
                options.add(options.buildComplexFilter());
            if (options.buildCodecName() != null)
                options.add(options.buildCodecName());
            if (options.buildProfile() != null)
                options.add(options.buildProfile());
            if (options.buildPreset() != null)
                options.add(options.buildPreset());

            if (options.buildCrf() != null)
                options.add(options.buildCrf());
            if (options.buildGop() != null)
                options.add(options.buildGop());
            if (options.buildMapChannel() != null)
                options.add(options.buildMapChannel());

            if (options.buildOthers() != null)
                options.add(options.buildOthers());

            if (options.buildOutput() == null)
                return null;
            // The -y and output-path pair is always appended last.
            options.add(options.buildOutput());

            return options.commands;
        }
    }
}
