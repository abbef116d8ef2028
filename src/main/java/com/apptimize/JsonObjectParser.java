package com.apptimize;

import org.json.JSONObject;

final class JsonObjectParser implements JsonParser<JSONObject>
{
    @Override
    public JSONObject parse( String responseData )
    {
        return new JSONObject( responseData );
    }
}
