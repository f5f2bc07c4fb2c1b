/*
 * Maps a source tag string to a numeric source code. It does this through the single
 * VideoFromSourceMapper instance exposed as the interface constant mapper.
 */
package com.lannetro.common.me.bean;

import android.text.TextUtils;

public interface VideoFromSource {
    /**
     * Interface fields are implicitly public static final, and the private constructor below keeps
     * INSTANCE the only mapper.
     */
    VideoFromSourceMapper mapper = VideoFromSourceMapper.INSTANCE;


    final class VideoFromSourceMapper {
        static final VideoFromSourceMapper INSTANCE = new VideoFromSourceMapper();

        private VideoFromSourceMapper() {
        }

        /**
         * 根据来源标识返回来源编号，空标识为-1，未知标识为0
         */
        public final int getSourceCode(String sourceClazz){
            // Null or empty gives -1, each of six known tags gives a fixed code from 1 to 6, and
            // any other string gives 0. For example, "VideoDetailFragment" returns 2 and ""
            // returns -1.
            String signature = sourceClazz;
            int sourceCode;
            if(TextUtils.isEmpty(signature)){
                sourceCode =-1;
            }else{
                // Reached only with a non-empty string; a switch on null would throw. Matching is
                // exact and case-sensitive.
                switch (signature){
                    case "RecroderRouterActivity":
                        sourceCode= 4;
                        break;
                    case "FROM_MV_LIST":
                        sourceCode = 1;
                        break;
                    case "VideoDetailFragment":
                        sourceCode = 2;
                        break;
                    case "from_select_photo":
                        sourceCode = 3;
                        break;
                    case "from_system_album":
                        sourceCode = 5;
                        break;
                    case "no_net_popular":
                        sourceCode = 6;
                        break;
                    default:
                        sourceCode = 0;
                }
            }
            return sourceCode;
        }
    }


}
