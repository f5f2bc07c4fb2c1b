// Stand-in for mobile-ffmpeg (renamed com.galviza.mobileffmpeg): FFmpeg. The native library of
// the phone build is replaced by the ffmpeg/ffprobe programs of the host, run through ProcessBuilder.
package com.galviza.mobileffmpeg;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs FFmpeg commands given as in mobile-ffmpeg: the arguments without the program name.
 */
public class FFmpeg {
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;

    private static final String FFMPEG = System.getProperty("galviza.ffmpeg", "ffmpeg");
    private static final String FFPROBE = System.getProperty("galviza.ffprobe", "ffprobe");
    private static final Pattern PROGRESS = Pattern.compile(
            "frame=\\s*(\\d+).*?fps=\\s*([\\d.]+).*?size=\\s*(\\d+)\\s*[kK]i?B\\s+time=\\s*(\\d+):(\\d+):([\\d.]+)\\s+bitrate=\\s*([\\d.]+|N/A)");
    private static final Pattern AUDIO_PROGRESS = Pattern.compile(
            "size=\\s*(\\d+)\\s*[kK]i?B\\s+time=\\s*(\\d+):(\\d+):([\\d.]+)\\s+bitrate=\\s*([\\d.]+|N/A)");
    private static final Pattern SPEED = Pattern.compile("speed=\\s*([\\d.]+)x");

    private static volatile Process currentProcess;
    private static volatile boolean cancelled;
    private static volatile String lastCommandOutput = "";

    private FFmpeg() {
    }

    public static int execute(String command) {
        return execute(parseArguments(command));
    }

    public static int execute(String[] arguments) {
        List<String> cmd = new ArrayList<>();
        cmd.add(FFMPEG);
        // The -hide_banner and -nostdin flags are added to every command here, while mobile-ffmpeg
        // passes the given arguments on unchanged.
        cmd.add("-hide_banner");
        cmd.add("-nostdin");
        for (String a : arguments) {
            cmd.add(a);
        }
        StringBuilder output = new StringBuilder();
        cancelled = false;
        Process process;
        try {
            process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        } catch (IOException e) {
            lastCommandOutput = String.valueOf(e.getMessage());
            return 1;
        }
        currentProcess = process;
        try {
            InputStream in = process.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                if (b == '\n' || b == '\r') {
                    if (line.size() > 0) {
                        String text = new String(line.toByteArray(), StandardCharsets.UTF_8);
                        output.append(text).append('\n');
                        parseProgress(text);
                        line.reset();
                    }
                } else {
                    line.write(b);
                }
            }
            int rc = process.waitFor();
            lastCommandOutput = output.toString();
            return cancelled ? RETURN_CODE_CANCEL : rc;
        } catch (IOException | InterruptedException e) {
            lastCommandOutput = output.toString();
            return cancelled ? RETURN_CODE_CANCEL : 1;
        } finally {
            currentProcess = null;
        }
    }

    /** Stops the running command. */
    public static void cancel() {
        Process process = currentProcess;
        if (process != null) {
            cancelled = true;
            process.destroy();
        }
    }

    public static String getLastCommandOutput() {
        return lastCommandOutput;
    }

    public static MediaInformation getMediaInformation(String path) {
        return getMediaInformation(path, 10000L);
    }

    /** Reads the format and streams of a file with ffprobe; null when it cannot be read. */
    public static MediaInformation getMediaInformation(String path, Long timeout) {
        List<String> cmd = new ArrayList<>();
        cmd.add(FFPROBE);
        cmd.add("-v");
        cmd.add("quiet");
        cmd.add("-print_format");
        cmd.add("json");
        cmd.add("-show_format");
        cmd.add("-show_streams");
        cmd.add(path);
        try {
            Process process = new ProcessBuilder(cmd).redirectErrorStream(false).start();
            StringBuilder json = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String s;
            while ((s = reader.readLine()) != null) {
                json.append(s).append('\n');
            }
            long wait = timeout == null || timeout <= 0 ? 10000L : Math.max(timeout, 1000L);
            if (!process.waitFor(wait, TimeUnit.MILLISECONDS)) {
                process.destroy();
                return null;
            }
            if (process.exitValue() != 0) {
                return null;
            }
            JSONObject root = new JSONObject(json.toString());
            JSONObject format = root.optJSONObject("format");
            if (format == null) {
                return null;
            }
            MediaInformation info = new MediaInformation();
            info.setPath(path);
            info.setFormat(format.optString("format_name", null));
            String duration = format.optString("duration", null);
            if (duration != null) {
                info.setDuration((long) (Double.parseDouble(duration) * 1000));
            }
            String bitrate = format.optString("bit_rate", null);
            if (bitrate != null) {
                info.setBitrate(Long.parseLong(bitrate) / 1000);
            }
            JSONArray streams = root.optJSONArray("streams");
            if (streams != null) {
                for (int i = 0; i < streams.length(); i++) {
                    JSONObject st = streams.getJSONObject(i);
                    StreamInformation si = new StreamInformation();
                    si.setIndex(st.optLong("index"));
                    si.setType(st.optString("codec_type", null));
                    si.setCodec(st.optString("codec_name", null));
                    // Only index, type, codec, width and height are copied into each stream, while
                    // mobile-ffmpeg's StreamInformation also keeps other ffprobe fields such as
                    // sample rate and channel layout.
                    if (st.has("width")) {
                        si.setWidth(st.optLong("width"));
                        si.setHeight(st.optLong("height"));
                    }
                    info.addStream(si);
                }
            }
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    private static void parseProgress(String text) {
        Matcher m = PROGRESS.matcher(text);
        int frame = 0;
        float fps = 0;
        long size;
        int time;
        String rate;
        if (m.find()) {
            frame = Integer.parseInt(m.group(1));
            fps = Float.parseFloat(m.group(2));
            size = Long.parseLong(m.group(3)) * 1024;
            time = toMillis(m.group(4), m.group(5), m.group(6));
            rate = m.group(7);
        } else {
            m = AUDIO_PROGRESS.matcher(text);
            if (!m.find()) {
                return;
            }
            size = Long.parseLong(m.group(1)) * 1024;
            time = toMillis(m.group(2), m.group(3), m.group(4));
            rate = m.group(5);
        }
        double bitrate = "N/A".equals(rate) ? 0 : Double.parseDouble(rate);
        double speed = 0;
        Matcher sm = SPEED.matcher(text);
        if (sm.find()) {
            speed = Double.parseDouble(sm.group(1));
        }
        Config.statistics(frame, fps, size, time, bitrate, speed);
    }

    private static int toMillis(String h, String m, String s) {
        return (int) ((Integer.parseInt(h) * 3600 + Integer.parseInt(m) * 60) * 1000L + Math.round(Double.parseDouble(s) * 1000));
    }

    /** Splits a command line on spaces, keeping text in single or double quotes together. */
    static String[] parseArguments(String command) {
        List<String> args = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean single = false;
        boolean dbl = false;
        for (int i = 0; i < command.length(); i++) {
            char c = command.charAt(i);
            if (c == '\'' && !dbl) {
                single = !single;
            } else if (c == '"' && !single) {
                dbl = !dbl;
            } else if (c == ' ' && !single && !dbl) {
                if (current.length() > 0) {
                    args.add(current.toString());
                    current.setLength(0);
                }
            } else {
                current.append(c);
            }
        }
        if (current.length() > 0) {
            args.add(current.toString());
        }
        return args.toArray(new String[0]);
    }
}
