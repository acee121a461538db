/*
 * Parses a video info response in query-string form and picks one stream URL. getUrlForVideo asks
 * getVideoUrlsForVideoId for a quality-to-URL map, then prefers hd720, then medium, then any
 * entry. That map comes from splitting the url_encoded_fmt_stream_map value on commas and parsing
 * each stream with mapFromQueryStringComponents. fromStream is a separate helper that reads a
 * stream into a String.
 */
package com.fennonor.reddit.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VideoUtils {
    // Extracts the HD720 or medium video url from the encoded stream map of a video info response.

    public static String getUrlForVideo(String videoId) {
        // The argument is parsed directly as the query-string response body, not looked up as an
        // id.
        Map<String, String> videoMap = getVideoUrlsForVideoId(videoId);
        if(videoMap != null) {
            if(videoMap.containsKey("hd720")) {
                return videoMap.get("hd720");
            }
            else if(videoMap.containsKey("medium")){
                return videoMap.get("medium");
            }
            else {
                // Falls back to whichever quality the HashMap iterates first, which has no set
                // order; an empty map returns null.
                Set<String> keys = videoMap.keySet();
                for (String key : keys) {
                    return videoMap.get(key);
                }
            }
        }
        return null;
    }

    private static Map<String, String> getVideoUrlsForVideoId(String videoId) {
        try{
            Map<String, List<String>> videoInfo = mapFromQueryStringComponents(videoId);
            if(videoInfo != null) {
                // A missing url_encoded_fmt_stream_map, or a missing type, url or quality below,
                // throws and ends in the empty catch, returning null; an empty stream map also
                // returns null.
                String streamMapString = videoInfo.get("url_encoded_fmt_stream_map").get(0);
                if(streamMapString.length() > 0) {
                    List<String> streamMapArray = Arrays.asList(streamMapString.split(","));
                    Map<String, String> resultMap = new HashMap<>();
                    for (String stream : streamMapArray) {
                        Map<String, List<String>> streamMap = mapFromQueryStringComponents(stream);
                        String type = URLDecoder.decode(streamMap.get("type").get(0));

                        // Check if the url contains Key stereo3d. Then it will be Real3D
                        // and app will not offer the option to play with that video
                        // If it doesn't contains Key stereo3d, then it will be good to go with the selected video.
                        boolean urlContains3d = streamMap.containsKey("stereo3d");
                        if(!urlContains3d) {
                            String signature = null;
                            if(streamMap.containsKey("itag")) {
                                signature = streamMap.get("itag").get(0);
                            }
                            // indexOf > 0 accepts a type with mp4 after its first character, such
                            // as video/mp4, and skips any stream without an itag.
                            if(signature != null && type.indexOf("mp4") > 0) {
                                String url = URLDecoder.decode(streamMap.get("url").get(0));
                                // The itag value is appended as a signature parameter; for
                                // example, "...?x=1" becomes "...?x=1&signature=22".
                                url = String.format("%s&signature=%s", url, signature);
                                String quality = URLDecoder.decode(streamMap.get("quality").get(0));
                                if(streamMap.containsKey("stereo3d") && Boolean.valueOf(streamMap.get("stereo3d").get(0))) {
                                    quality = quality + "-stereo3d";
                                }
                                if(!resultMap.containsKey(quality)) {
                                    resultMap.put(quality, url);
                                }
                            }
                        }

                    }
                    return resultMap;
                }
            }
        }
        catch (Exception e) {
        }
        return null;
    }

    private static Map<String, List<String>> mapFromQueryStringComponents(String queryString) throws UnsupportedEncodingException {

        Map<String, List<String>> parameters = new HashMap<>();
        // For example, "a=1&b=2&a=3" yields {a=[1, 3], b=[2]}, with repeated keys collecting their
        // values in order.
        for (String parameterString : Arrays.asList(queryString.split("&"))) {
            String[] keyAndValue = parameterString.split("=");
            // A part with no value, like "a" or "a=", splits into fewer than two pieces and is
            // skipped; for "a=b=c" only "b" is kept.
            if (keyAndValue.length < 2) continue;
            String key = URLDecoder.decode(keyAndValue[0], "utf-8");
            String value = URLDecoder.decode(keyAndValue[1], "utf-8");
            List<String> results = parameters.get(key);
            if (results == null) {
                results = new ArrayList<>();
                parameters.put(key, results);
            }
            results.add(value);
        }
        return parameters;
    }

    public static String fromStream(InputStream in) throws IOException
    {
        // The reader uses the platform default charset, and the caller keeps the stream, which is
        // not closed here.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder out = new StringBuilder();
        String newLine = System.getProperty("line.separator");
        String line;
        // Every line, including the last, is followed by the system line separator, so "\r\n" and
        // "\n" endings come out the same.
        while ((line = reader.readLine()) != null) {
            out.append(line);
            out.append(newLine);
        }
        return out.toString();
    }

}
