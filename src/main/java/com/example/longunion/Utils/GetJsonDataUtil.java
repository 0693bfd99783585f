/*
 * Reads a text file from the app's assets as UTF-8 and returns it as one string, line by line.
 */
package com.example.longunion.Utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 读取 assets 中的JSON文件（UTF-8）。
 */
public class GetJsonDataUtil {

    public String getJson(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(context.getAssets().open(fileName), "UTF-8"));
            String line;
            // readLine drops line breaks, so each line, including the last, gets a '\n' added
            // back.
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line).append('\n');
            }
            reader.close();
        } catch (IOException e) {
            // On a read error the text gathered so far is returned, which is an empty string if
            // the file could not be opened.
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }
}
