/*
 * Keeps an ordered list of Binding values that round-trips through JSON: fromJson builds one
 * Binding per inner array, and toJson writes them back in the same order.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import lombok.SneakyThrows;

public class ActionList {
        private List<Binding> items;

        private ActionList(List<Binding> b) {
            items = b;
        }

        public static ActionList empty() {
            return new ActionList(new ArrayList<Binding>());
        }

        @SneakyThrows
        public static ActionList fromJson(JSONArray jsonArray) {
            List<Binding> b = new ArrayList<Binding>();
            // An empty array yields an empty list; a non-array element makes getJSONArray throw,
            // and SneakyThrows rethrows that unchecked.
            for ( int i = 0; i != jsonArray.length(); ++i ) {
                b.add(Binding.fromJson(jsonArray.getJSONArray(i)));
            }
            return new ActionList(b);
        }

        public JSONArray toJson() {
            JSONArray jsonArray = new JSONArray();
            for ( Binding b : items ) {
                jsonArray.put(b.toJson());
            }
            return jsonArray;
        }

        public List<Binding> getItems() {
            return items;
        }
    }
