// Stand-in for the Aliyun svideo SDK (com.aliyun.svideo.sdk.internal.project.ProjectUtil): reads a saved edit project.
package com.aliyun.svideo.sdk.internal.project;

import com.galviza.utils.JSONSupport;

import java.io.File;

public class ProjectUtil {
    /** The project stored as JSON in the file, or null when it cannot be read. */
    public static Project readProject(File file, JSONSupport jsonSupport) {
        if (file == null || !file.exists() || jsonSupport == null) {
            return null;
        }
        try {
            return jsonSupport.readValue(file, Project.class);
        } catch (Exception e) {
            return null;
        }
    }
}
