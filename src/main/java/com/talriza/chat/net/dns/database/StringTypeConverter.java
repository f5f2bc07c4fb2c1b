package com.talriza.chat.net.dns.database;

import com.google.gson.reflect.TypeToken;
import com.talriza.chat.base.util.JsonUtils;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

/**
 * Converts a list of strings to and from its JSON form for storage in a single column.
 */
public final class StringTypeConverter {


    /**
     * A null column value maps to an immutable empty list, so callers must copy it before adding.
     */
    public final List<String> stringToSomeObjectList(String str){
        if(str == null){
            return Collections.emptyList();
        }
        // The TypeToken keeps the element type String, which a plain List.class would lose.
        Type type = new TypeToken<List<String>>(){}.getType();

        return (List<String>) JsonUtils.fromJson(str,type);
    }
    public final String someObjectListToString(List<String> stringList){
        return JsonUtils.toJson(stringList);
    }
}
