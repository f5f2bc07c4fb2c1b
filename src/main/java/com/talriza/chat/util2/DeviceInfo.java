/*
 * Reads device memory information from /proc, turning the MemTotal entry of /proc/meminfo into
 * gigabytes, or 0.0 when that fails.
 */
package com.talriza.chat.util2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// 设备相关信息

public class DeviceInfo {

    // 匹配 "cpu" 后接纯数字的文件名，如 cpu0
    private static final FileFilter CPU_FILTER = new FileFilter() {
        @Override
        public boolean accept(File file) {
            String name = file.getName();
            if (name.startsWith("cpu")) {
                for (int i = 3; i < name.length(); i++) {
                    if (!Character.isDigit(name.charAt(i))) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };

    /**
     * 获取内存
     */
    public static double getTotalMemory() {
        try {
            FileReader localFileReader = new FileReader("/proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 2048);
            String memTotal = "";
            while (true) {
                String line = localBufferedReader.readLine();
                if (line != null) {
                    // Stops at the first line containing MemTotal:, a value that /proc/meminfo
                    // reports in kB.
                    if (line.contains("MemTotal:")) {
                        memTotal = line.substring(line.indexOf("MemTotal:"));
                        break;
                    }
                } else {
                    break;
                }
            }
            localBufferedReader.close();

            Pattern regex = Pattern.compile("^[0-9]+$");
            // Stripping every non-digit leaves only the number, so the pattern fails only when no
            // digits remain, for example when no MemTotal line was found.
            Matcher matcher = regex.matcher(memTotal.replaceAll("\\D+", ""));
            if (matcher.find()) {
                long ramTemp=Integer.parseInt(memTotal.replaceAll("\\D+", ""));
                // Dividing kB by 1024 twice gives GB, so 3,809,280 kB becomes about 3.63.
                double ram=Double.parseDouble(""+ramTemp)/1024.0/1024.0;
                return ram;
            }
            else {
                return 0.0;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached after an I/O error while opening or reading the file.
        return 0.0;
    }

}
