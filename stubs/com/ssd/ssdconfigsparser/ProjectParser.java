// Stand-in for the ad SDK's project config parser (not served): reads the project config that
// ships in assets, project.json.
package com.ssd.ssdconfigsparser;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ProjectParser {
    static final String CONFIG = "project.json";
    private final Context context;

    private ProjectParser(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ProjectParser getInstance(Context context) {
        return new ProjectParser(context);
    }

    /** The orientation code: ll, lr, p, pud or ar. */
    public String getOrientation() throws IOException, JSONException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = context.getAssets().open(CONFIG)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return new JSONObject(out.toString("UTF-8")).getString("orientation");
    }
}
