// Endpoints of the backend stand-in (see Backend) for the app's frame: cities and communities,
// property offices, adverts, group companies, about text, version, system messages.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

final class Shell {
    private Shell() {
    }

    static void register(Backend b) {
        b.route("api/getCityList", c -> new JSONObject().fluentPut("areas", b.list("cities")));
        // areaType 0: areaCode is a city code; 1: it is a city name (from the location service).
        b.route("api/getCellByCity", c -> {
            String area = c.param("areaCode");
            if ("1".equals(c.param("areaType"))) {
                JSONObject city = null;
                for (Object o : b.list("cities")) {
                    if (((JSONObject) o).getString("areaName").replace("市", "").equals(String.valueOf(area).replace("市", ""))) {
                        city = (JSONObject) o;
                    }
                }
                area = city == null ? null : city.getString("areaCode");
            }
            return new JSONObject().fluentPut("cells", b.filter("cells", "area", area));
        });
        b.route("api/all_cells", c -> new JSONObject().fluentPut("cells", b.list("cells")));
        // getWuyeList and getProperty: the offices of the community, offset is a page number.
        b.route("api/property_list", c -> {
            int size = c.intParam("pagesize", 10);
            return paged(b.filter("propertyOffices", "cellsId", c.param("cellsId")),
                    (c.intParam("offset", 1) - 1) * size + 1, size);
        });
        b.route("api/adert_list", c -> new JSONObject().fluentPut("advert", b.filter("adverts", "pushPlace", c.param("place"))));
        // garretor is the group's companies as a JSON array in a string ("companies" are renovation's).
        b.route("api/garretor_hui", c -> new JSONObject().fluentPut("garretor", JSON.toJSONString(b.list("groupCompanies"))));
        b.route("api/garretor_home", c -> b.db.getJSONObject("about"));
        b.route("api/version", c -> b.db.getJSONObject("version"));
        // offset is a 1-based record index.
        Backend.Api messages = c -> paged(b.list("systemMessages"), c.intParam("offset", 1), c.intParam("pagesize", 10));
        b.route("api/msg_list", messages);
        b.route("api/msg_list2", messages);
    }

    /** {page, list}: size items from the 1-based record index from, with the page counts the lists read. */
    static JSONObject paged(JSONArray all, int from, int size) {
        from = Math.max(from, 1);
        size = Math.max(size, 1);
        JSONObject page = new JSONObject(true);
        page.put("currentPage", (from - 1) / size + 1);
        page.put("pageSize", size);
        page.put("totalRecord", all.size());
        page.put("totalPage", (all.size() + size - 1) / size);
        page.put("offset", from - 1);
        return new JSONObject(true).fluentPut("page", page).fluentPut("list", Backend.slice(all, from, size));
    }

    /** A code-0 reply with a desc the screen shows, and top-level keys and values besides (e.g. "picurl"). */
    static Backend.Raw reply(String desc, Object... keysAndValues) {
        JSONObject reply = new JSONObject(true).fluentPut("code", "0").fluentPut("desc", desc);
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            reply.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return new Backend.Raw("application/json; charset=UTF-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /** One more than the largest numeric id of a kind, at least first. */
    static long nextId(JSONArray list, String key, long first) {
        long id = first;
        for (Object o : list) {
            id = Math.max(id, ((JSONObject) o).getLongValue(key) + 1);
        }
        return id;
    }
}
