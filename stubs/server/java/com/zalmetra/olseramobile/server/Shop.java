/*
 * Replacement for the store's API server, for tests and the start example: the shop's data and
 * the work behind every endpoint (catalogue, accounts, regions, cart checks, shipping, vouchers
 * and orders). It starts from server/seed.json and keeps its changes in memory.
 */
package com.zalmetra.olseramobile.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.LongStream;
import java.util.stream.StreamSupport;

/**
 * Seed products, bundles and vouchers are kept in a short form and turned into the app's model
 * JSON on each reply, so prices, stock and flags always come from the current data. Users and
 * orders are kept in the reply form; keys starting with "_" stay on the server.
 */
final class Shop {

    static final class ApiError extends RuntimeException {
        ApiError(String message) {
            super(message);
        }
    }

    /** One stock-holding part of a cart line: a product, its variant (or null) and a quantity. */
    private static final class Part {
        JsonObject product;
        JsonObject variant;
        double qty;

        JsonObject holder() {
            return variant != null ? variant : product;
        }
    }

    /** A posted cart line, priced from the server's own data. */
    private static final class Line {
        JsonObject item;
        JsonObject product;
        JsonObject combo;
        double qty;
        double price;
        List<Part> parts = new ArrayList<>();
    }

    private static final Pattern BY_ID = Pattern.compile("(products|productcombos|order|discountvoucher)/(\\d+)");

    private final JsonObject data;
    private final String base;

    Shop(JsonObject seed, String base) {
        this.data = seed;
        this.base = base;
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("stores").entrySet()) {
            JsonObject st = e.getValue().getAsJsonObject();
            for (JsonElement v : st.getAsJsonArray("vouchers")) {
                v.getAsJsonObject().add("_uses", new JsonArray());
            }
            JsonArray seeded = st.getAsJsonArray("orders");
            st.add("orders", new JsonArray());
            for (JsonElement o : seeded) {
                JsonObject order = o.getAsJsonObject();
                JsonObject so = createOrder(st, order, parseDate(str(order, "_date"), "yyyy-MM-dd HH:mm:ss"), false);
                put(so, "status", str(order, "_status"), "status_desc", statusDesc(str(order, "_status")));
                if (num(order, "_paid") == 1) {
                    put(so, "is_paid", 1, "is_paid_desc", "Paid", "payment_amount", num(so, "total_amount"),
                            "fpayment_amount", str(so, "ftotal_amount"));
                }
            }
        }
    }

    JsonObject store(String urlId) {
        JsonObject stores = data.getAsJsonObject("stores");
        if (!stores.has(urlId)) {
            throw new ApiError("Unknown store");
        }
        return stores.getAsJsonObject(urlId);
    }

    JsonElement call(JsonObject st, String path, JsonObject p) {
        if (path.matches("products/(bygroup|collection|search|newrelease|sale|popular|featured)")) {
            return products(st, path.substring(9), p);
        }
        if (path.matches("account/(login|fblogin|signup|recoverpassword|updateprofile|updateaddress)")) {
            return account(st, path.substring(8), p);
        }
        switch (path) {
            case "store/sync":
                return put(new JsonObject(), "store", out(st.getAsJsonObject("store")),
                        "product_groups", outAll(st.getAsJsonArray("product_groups")), "links", outAll(st.getAsJsonArray("links")));
            case "banners/list":
                List<JsonObject> banners = new ArrayList<>();
                for (JsonElement b : st.getAsJsonArray("banners")) {
                    JsonObject banner = out(b.getAsJsonObject());
                    banner.addProperty("photo_md", photoUrl(str(banner, "photo_md")));
                    banners.add(banner);
                }
                return page(banners, p);
            case "productcombos":
                List<JsonObject> combos = new ArrayList<>();
                for (JsonElement c : st.getAsJsonArray("productcombos")) {
                    combos.add(combo(st, c.getAsJsonObject()));
                }
                return page(sort(combos, p), p);
            case "order/verifypriceinventory":
                return verify(st, p);
            case "order/paymentmodes":
                return outAll(st.getAsJsonArray("payment_modes"));
            case "order/shippingrates":
                return shippingRates(str(p, "scountry_id"), lng(p, "scity_id"), lng(p, "ssubdistrict_id"),
                        str(p, "postal_code"), num(p, "total_weight"));
            case "order/confirm":
                return out(createOrder(st, p, new Date(), true));
            case "order/list":
                user(st, lng(p, "cid"));
                List<JsonObject> orders = new ArrayList<>();
                for (JsonElement o : st.getAsJsonArray("orders")) {
                    JsonObject order = o.getAsJsonObject();
                    String status = str(p, "status");
                    if (lng(order, "_customer_id") == lng(p, "cid")
                            && (status == null || !status.matches("[PZ]") || status.equals(str(order, "status")))) {
                        orders.add(0, out(order));
                    }
                }
                return page(orders, p);
            case "order/updatepaymentconfirmation":
                return paymentConfirmation(st, p);
            case "store/countries":
                return regions("countries", null, null);
            case "store/states":
                return regions("states", "country_id", str(p, "country_id"));
            case "store/cities":
                return regions("cities", "state_id", str(p, "state_id"));
            case "store/subdistricts":
                return regions("subdistricts", "city_id", str(p, "city_id"));
            case "discountvoucher/list":
                List<JsonObject> vouchers = new ArrayList<>();
                long cid = lng(user(st, lng(p, "cid")), "id");
                for (JsonElement v : st.getAsJsonArray("vouchers")) {
                    if (!v.getAsJsonObject().has("customer_id") || lng(v.getAsJsonObject(), "customer_id") == cid) {
                        vouchers.add(voucher(st, v.getAsJsonObject(), cid, false));
                    }
                }
                return page(vouchers, p);
            case "discountvoucher/validate":
                return validateVoucher(st, p);
            default:
                break;
        }
        Matcher m = BY_ID.matcher(path);
        if (!m.matches()) {
            throw new ApiError("Unknown endpoint");
        }
        long id = Long.parseLong(m.group(2));
        switch (m.group(1)) {
            case "products":
                return product(st, find(st, "products", id, "Product not found"), true);
            case "productcombos":
                return combo(st, find(st, "productcombos", id, "Bundle not found"));
            case "order":
                return out(order(st, id, lng(p, "cid")));
            default:
                JsonObject v = find(st, "vouchers", id, "Voucher not found");
                long customer = lng(user(st, lng(p, "cid")), "id");
                if (v.has("customer_id") && lng(v, "customer_id") != customer) {
                    throw new ApiError("Voucher not found");
                }
                return voucher(st, v, customer, true);
        }
    }

    // ---- catalogue ----

    private JsonObject products(JsonObject st, String filter, JsonObject p) {
        long groupId = lng(p, "groupid");
        String search = str(p, "search");
        search = search == null || search.equals("null") ? "" : search.trim().toLowerCase(Locale.US);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : st.getAsJsonArray("products")) {
            JsonObject seed = e.getAsJsonObject();
            JsonObject product = product(st, seed, false);
            boolean onSale = num(product, "market_price") > 0;
            for (JsonElement v : product.getAsJsonArray("variants")) {
                onSale |= num(v.getAsJsonObject(), "market_price") > 0;
            }
            String text = (str(seed, "name") + " " + str(seed, "sku") + " " + str(seed, "brand") + " "
                    + str(seed, "description")).toLowerCase(Locale.US);
            if (filter.equals("collection") ? inCollection(st, groupId, seed)
                    : filter.equals("search") ? text.contains(search)
                            && (groupId == 0 || inGroup(st, groupId, seed) || inCollection(st, groupId, seed))
                    : filter.equals("newrelease") ? num(seed, "new") == 1
                    : filter.equals("sale") ? onSale
                    : filter.equals("popular") ? num(seed, "sold") > 0
                    : filter.equals("featured") ? num(seed, "featured") == 1
                    : groupId == 0 || inGroup(st, groupId, seed)) {
                list.add(product);
            }
        }
        return page(sort(list, p), p);
    }

    private boolean inGroup(JsonObject st, long groupId, JsonObject seed) {
        JsonObject group = findOrNull(st.getAsJsonArray("product_groups"), lng(seed, "group"));
        for (int depth = 0; group != null && depth < 10; depth++) {
            if (lng(group, "id") == groupId) {
                return true;
            }
            group = findOrNull(st.getAsJsonArray("product_groups"), lng(group, "parent_id"));
        }
        return false;
    }

    private boolean inCollection(JsonObject st, long collectionId, JsonObject seed) {
        JsonObject collection = findOrNull(st.getAsJsonArray("collections"), collectionId);
        return collection != null && collection.getAsJsonArray("products").contains(seed.get("id"));
    }

    /** The app's Product JSON for a seed product; relateds are filled only on the product page. */
    private JsonObject product(JsonObject st, JsonObject seed, boolean withRelateds) {
        String currency = str(st.getAsJsonObject("store"), "currency_id");
        JsonObject group = findOrNull(st.getAsJsonArray("product_groups"), lng(seed, "group"));
        JsonArray photos = photos(seed);
        String photo = photos.size() > 0 ? str(photos.get(0).getAsJsonObject(), "url") : null;
        boolean track = !seed.has("track") || num(seed, "track") == 1;
        JsonObject r = put(new JsonObject(), "id", lng(seed, "id"), "store_id", lng(st.getAsJsonObject("store"), "id"),
                "name", str(seed, "name"), "sku", str(seed, "sku"), "description", str(seed, "description"),
                "photo_url", photo, "photos", photos, "currency_id", currency, "reviewer_rating", num(seed, "rating"),
                "weight", num(seed, "weight"), "product_group_id", lng(seed, "group"),
                "product_group_name", group == null ? null : str(group, "name"), "brand_name", str(seed, "brand"),
                "condition_name", str(seed, "condition"), "is_preorder", false, "track_inventory", track ? 1 : 0,
                "share_url", str(seed, "share"));
        prices(r, currency, num(seed, "price"), num(seed, "market"));

        JsonArray types = seed.has("variant_types") ? seed.getAsJsonArray("variant_types") : new JsonArray();
        JsonArray variants = new JsonArray();
        Map<String, JsonObject> level1 = new LinkedHashMap<>();
        Map<String, JsonObject> level2 = new LinkedHashMap<>();
        JsonArray level3 = new JsonArray();
        double stock = 0;
        for (JsonElement e : seed.has("variants") ? seed.getAsJsonArray("variants") : new JsonArray()) {
            JsonObject v = e.getAsJsonObject();
            JsonArray names = v.getAsJsonArray("names");
            double qty = num(v, "stock");
            boolean inStock = !track || qty > 0;
            stock += qty;
            JsonObject variant = put(new JsonObject(), "id", lng(v, "id"), "name", join(names, " / "), "names", names,
                    "sku", v.has("sku") ? str(v, "sku") : str(seed, "sku"),
                    "photo_url", v.has("photo") ? photoUrl(str(v, "photo")) : photo, "currency_id", currency,
                    "stock_qty", qty, "in_stock", inStock);
            prices(variant, currency, v.has("price") ? num(v, "price") : num(seed, "price"),
                    v.has("market") ? num(v, "market") : num(seed, "market"));
            variants.add(variant);
            // Level 1 (and level 2 with three types) groups sum their variants; the last level
            // has one entry per variant, with the variant's id.
            String n1 = names.get(0).getAsString();
            if (types.size() == 1 || types.size() > 3) {
                level1.put(String.valueOf(lng(v, "id")), group(lng(v, "id"), join(names, " / "), null, null, qty, inStock));
                continue;
            }
            addTo(level1, n1, group(lng(v, "id"), n1, null, null, qty, inStock));
            String n2 = names.get(1).getAsString();
            JsonObject g2 = group(lng(v, "id"), n2, n1, null, qty, inStock);
            if (types.size() == 2) {
                level3.add(g2);
            } else {
                addTo(level2, n1 + "\n" + n2, g2);
                level3.add(group(lng(v, "id"), names.get(2).getAsString(), n1, n2, qty, inStock));
            }
        }
        if (variants.size() == 0) {
            stock = num(seed, "stock");
        }
        double hold = num(seed, "hold");
        put(r, "stock_qty", stock, "hold_qty", hold, "in_stock", !track || stock - hold > 0, "has_variant", variants.size() > 0,
                "variant_label", types.size() == 0 ? null : join(types, " / "), "variant_types", types, "variants", variants,
                "variantsgroup", values(level1.values()), "variantsgroupsub", types.size() == 2 ? level3 : values(level2.values()),
                "variantsgroupsubsub", types.size() == 3 ? level3 : new JsonArray());
        JsonArray relateds = new JsonArray();
        if (withRelateds) {
            for (JsonElement e : st.getAsJsonArray("products")) {
                JsonObject other = e.getAsJsonObject();
                if (lng(other, "id") != lng(seed, "id") && lng(other, "group") == lng(seed, "group")) {
                    relateds.add(product(st, other, false));
                }
            }
        }
        r.add("relateds", relateds);
        return r;
    }

    private static JsonObject group(long id, String name, String group, String subgroup, double stock, boolean inStock) {
        return put(new JsonObject(), "id", id, "name", name, "group", group, "subgroup", subgroup, "stock_qty", stock, "in_stock", inStock);
    }

    /** The first variant of a group gives the group's id; the stock adds up. */
    private static void addTo(Map<String, JsonObject> groups, String key, JsonObject g) {
        JsonObject old = groups.get(key);
        if (old == null) {
            groups.put(key, g);
        } else {
            put(old, "stock_qty", num(old, "stock_qty") + num(g, "stock_qty"), "in_stock", num(old, "in_stock") + num(g, "in_stock") > 0);
        }
    }

    private JsonObject combo(JsonObject st, JsonObject seed) {
        String currency = str(st.getAsJsonObject("store"), "currency_id");
        JsonArray photos = photos(seed);
        JsonObject r = put(new JsonObject(), "id", lng(seed, "id"), "store_id", lng(st.getAsJsonObject("store"), "id"),
                "name", str(seed, "name"), "description", str(seed, "description"),
                "photo_url", photos.size() > 0 ? str(photos.get(0).getAsJsonObject(), "url") : null, "photos", photos,
                "currency_id", currency, "reviewer_rating", num(seed, "rating"));
        JsonArray items = new JsonArray();
        double single = 0;
        double weight = 0;
        double stock = Double.MAX_VALUE;
        for (JsonElement e : seed.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject productSeed = find(st, "products", lng(item, "product"), "Product not found");
            JsonObject variantSeed = variant(productSeed, lng(item, "variant"));
            JsonObject product = product(st, productSeed, false);
            double qty = num(item, "qty");
            product.add("pivot", put(new JsonObject(), "product_id", lng(productSeed, "id"), "product_variant_id", lng(item, "variant"),
                    "qty", qty, "product_variant_name", variantSeed == null ? null : join(variantSeed.getAsJsonArray("names"), " / "),
                    "product_variant_sku", variantSeed == null ? null : str(variantSeed, "sku")));
            items.add(product);
            single += qty * (variantSeed != null && variantSeed.has("price") ? num(variantSeed, "price") : num(productSeed, "price"));
            weight += qty * num(productSeed, "weight");
            if (num(product, "track_inventory") == 1) {
                double available = variantSeed != null ? num(variantSeed, "stock") : num(product, "stock_qty") - num(product, "hold_qty");
                stock = Math.min(stock, Math.floor(available / qty));
            }
        }
        prices(r, currency, num(seed, "price"), single);
        return put(r, "weight", weight, "stock_qty", Math.max(0, stock == Double.MAX_VALUE ? 0 : stock), "in_stock", stock > 0,
                "is_preorder", false, "track_inventory", stock != Double.MAX_VALUE, "items", items);
    }

    private void prices(JsonObject r, String currency, double sell, double market) {
        put(r, "sell_price", sell, "fsell_price", money(currency, sell), "market_price", market > sell ? market : 0,
                "fmarket_price", market > sell ? money(currency, market) : "",
                "save_percent", market > sell ? Math.round((market - sell) * 100 / market) : 0);
    }

    private JsonArray photos(JsonObject seed) {
        JsonArray photos = new JsonArray();
        for (JsonElement name : seed.getAsJsonArray("photos")) {
            photos.add(put(new JsonObject(), "url", photoUrl(name.getAsString()), "url2", photoUrl(name.getAsString() + "-full")));
        }
        return photos;
    }

    private String photoUrl(String name) {
        return name == null ? null : base + "/photos/" + name + ".png";
    }

    private static JsonObject variant(JsonObject productSeed, long variantId) {
        return productSeed.has("variants") ? findOrNull(productSeed.getAsJsonArray("variants"), variantId) : null;
    }

    // ---- accounts ----

    private JsonObject account(JsonObject st, String action, JsonObject p) {
        JsonObject store = st.getAsJsonObject("store");
        String email = str(p, "email") == null ? "" : str(p, "email").trim();
        JsonObject user = first(st.getAsJsonArray("users"), o -> str(o, "email").equalsIgnoreCase(email));
        switch (action) {
            case "login":
                if (user == null || str(user, "_password") == null || !str(user, "_password").equals(str(p, "password"))) {
                    throw new ApiError("Wrong email or password");
                }
                return out(user);
            case "fblogin":
            case "signup":
                if (user != null && action.equals("fblogin")) {
                    user.addProperty("_fb_id", str(p, "fb_id"));
                    return out(user);
                }
                if (num(store, "blocked_customer_registration") == 1) {
                    throw new ApiError("Registration is closed");
                }
                if (user != null) {
                    throw new ApiError("This email is already registered");
                }
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || blank(str(p, "name"))) {
                    throw new ApiError("Name and a valid email are required");
                }
                if (action.equals("signup") && (str(p, "password") == null || str(p, "password").length() < 6)) {
                    throw new ApiError("The password needs at least 6 characters");
                }
                long id = 0;
                for (JsonElement e : st.getAsJsonArray("users")) {
                    id = Math.max(id, lng(e.getAsJsonObject(), "id"));
                }
                user = put(new JsonObject(), "id", id + 1, "name", str(p, "name").trim(), "email", email, "phone", str(p, "phone"),
                        "_password", str(p, "password"), "_newsletter", num(p, "accept_newsletter"), "_fb_id", str(p, "fb_id"));
                st.getAsJsonArray("users").add(user);
                return out(user);
            case "recoverpassword":
                if (user == null) {
                    throw new ApiError("No account with this email");
                }
                return put(new JsonObject(), "message", "Password reset instructions were sent to " + email);
            default:
                JsonObject me = user(st, lng(p, "id"));
                if (!str(me, "email").equalsIgnoreCase(email)) {
                    throw new ApiError("Account does not match");
                }
                if (action.equals("updateprofile")) {
                    if (blank(str(p, "name"))) {
                        throw new ApiError("Name is required");
                    }
                    return out(put(me, "name", str(p, "name").trim(), "phone", str(p, "phone")));
                }
                JsonObject country = region("countries", str(p, "country_id"));
                JsonObject city = "ID".equals(str(country, "id")) ? region("cities", str(p, "city_id")) : null;
                JsonObject state = city == null ? null : region("states", str(city, "state_id"));
                JsonObject sub = city == null || lng(p, "subdistrict_id") == 0 ? null : region("subdistricts", str(p, "subdistrict_id"));
                if (sub != null && lng(sub, "city_id") != lng(city, "id")) {
                    throw new ApiError("Unknown subdistrict");
                }
                return out(put(me, "address", str(p, "address"), "postal_code", str(p, "postal_code"),
                        "country_id", str(country, "id"), "country_name", str(country, "name"),
                        "state_id", state == null ? 0 : lng(state, "id"), "state_name", state == null ? "" : str(state, "name"),
                        "city_id", city == null ? 0 : lng(city, "id"), "city_name", city == null ? "" : str(city, "name"),
                        "subdistrict_id", sub == null ? 0 : lng(sub, "id"), "subdistrict_name", sub == null ? "" : str(sub, "name")));
        }
    }

    private JsonObject user(JsonObject st, long id) {
        JsonObject user = id == 0 ? null : findOrNull(st.getAsJsonArray("users"), id);
        if (user == null) {
            throw new ApiError("Please sign in");
        }
        return user;
    }

    // ---- regions and shipping ----

    private JsonArray regions(String kind, String parentKey, String parentId) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(kind)) {
            JsonObject region = e.getAsJsonObject();
            if (parentKey == null || str(region, parentKey).equals(parentId)) {
                list.add(put(new JsonObject(), "id", region.get("id"), "name", region.get("name")));
            }
        }
        return list;
    }

    private JsonObject region(String kind, String id) {
        JsonObject region = first(data.getAsJsonArray(kind), o -> str(o, "id").equals(id));
        if (region == null) {
            throw new ApiError("Unknown region: " + id);
        }
        return region;
    }

    /** Rates of every courier service that reaches the destination's zone, cheapest first. */
    private JsonArray shippingRates(String countryId, long cityId, long subdistrictId, String postalCode, double grams) {
        JsonObject country = region("countries", countryId);
        JsonObject zoneOwner = country;
        if ("ID".equals(countryId)) {
            zoneOwner = region("cities", String.valueOf(cityId));
            if (subdistrictId != 0 && lng(region("subdistricts", String.valueOf(subdistrictId)), "city_id") != cityId) {
                throw new ApiError("Unknown subdistrict");
            }
        }
        if (blank(postalCode)) {
            throw new ApiError("Postal code is required");
        }
        String zone = str(zoneOwner, "zone");
        double kg = Math.max(1, Math.ceil(grams / 1000));
        List<JsonObject> rates = new ArrayList<>();
        for (JsonElement c : data.getAsJsonArray("couriers")) {
            JsonObject courier = c.getAsJsonObject();
            for (JsonElement s : courier.getAsJsonArray("services")) {
                JsonObject service = s.getAsJsonObject();
                JsonObject tariffs = service.getAsJsonObject("rates");
                if (!tariffs.has(zone)) {
                    continue;
                }
                rates.add(put(new JsonObject(), "id", str(courier, "id") + "-" + str(service, "type"), "courier_id", str(courier, "id"),
                        "courier_name", str(courier, "name"), "type", str(service, "type"), "type_name", str(service, "name"),
                        "etd_days", str(service, "etd"), "tariff", num(tariffs, zone), "weight_of_tariff", kg,
                        "total_weight", grams, "total_tariff", num(tariffs, zone) * kg));
            }
        }
        rates.sort(Comparator.comparingDouble((JsonObject r) -> num(r, "total_tariff")));
        return values(rates);
    }

    // ---- cart, vouchers and orders ----

    /** Prices each posted line from the catalogue and checks that the stock covers all lines. */
    private List<Line> lines(JsonObject st, JsonObject order) {
        List<Line> lines = new ArrayList<>();
        JsonArray items = order.getAsJsonArray("cart_items");
        if (items == null || items.size() == 0) {
            throw new ApiError("Your cart is empty");
        }
        Map<JsonObject, Double> need = new LinkedHashMap<>();
        for (JsonElement e : items) {
            Line line = new Line();
            line.item = e.getAsJsonObject();
            line.qty = num(line.item, "qty");
            if (line.qty <= 0) {
                throw new ApiError("Wrong quantity for " + str(line.item, "name"));
            }
            if (lng(line.item, "product_combo_id") > 0) {
                line.combo = find(st, "productcombos", lng(line.item, "product_combo_id"), "No longer sold: " + str(line.item, "name"));
                line.price = num(line.combo, "price");
                JsonArray chosen = line.item.getAsJsonArray("combo_items");
                for (JsonElement c : line.combo.getAsJsonArray("items")) {
                    JsonObject item = c.getAsJsonObject();
                    long variantId = lng(item, "variant");
                    for (int i = 0; chosen != null && i < chosen.size(); i++) {
                        JsonObject pick = chosen.get(i).getAsJsonObject();
                        if (lng(pick, "product_id") == lng(item, "product") && lng(pick, "variant_id") > 0) {
                            variantId = lng(pick, "variant_id");
                        }
                    }
                    line.parts.add(part(st, lng(item, "product"), variantId, num(item, "qty") * line.qty, str(line.item, "name")));
                }
            } else {
                Part part = part(st, lng(line.item, "product_id"), lng(line.item, "variant_id"), line.qty, str(line.item, "name"));
                line.product = part.product;
                line.price = part.variant != null && part.variant.has("price") ? num(part.variant, "price") : num(part.product, "price");
                line.parts.add(part);
            }
            for (Part part : line.parts) {
                need.put(part.holder(), (need.containsKey(part.holder()) ? need.get(part.holder()) : 0) + part.qty);
            }
            lines.add(line);
        }
        for (Line line : lines) {
            for (Part part : line.parts) {
                double left = num(part.holder(), "stock") - (part.variant != null ? 0 : num(part.product, "hold"));
                if ((!part.product.has("track") || num(part.product, "track") == 1) && need.get(part.holder()) > left) {
                    throw new ApiError(left > 0 ? String.format(Locale.US, "Only %.0f left of %s", left, str(part.product, "name"))
                            : str(part.product, "name") + " is out of stock");
                }
            }
        }
        return lines;
    }

    /** A product with variants needs one: a bundle item left open takes the first, as the app shows. */
    private Part part(JsonObject st, long productId, long variantId, double qty, String name) {
        Part part = new Part();
        part.product = find(st, "products", productId, "No longer sold: " + name);
        part.qty = qty;
        JsonArray variants = part.product.getAsJsonArray("variants");
        if (variants != null && variants.size() > 0) {
            part.variant = variantId == 0 ? variants.get(0).getAsJsonObject() : variant(part.product, variantId);
            if (part.variant == null) {
                throw new ApiError("No longer sold: " + name);
            }
        }
        return part;
    }

    private static double subtotal(List<Line> lines) {
        return lines.stream().mapToDouble(line -> line.price * line.qty).sum();
    }

    private static double weight(List<Line> lines) {
        return lines.stream().flatMap(line -> line.parts.stream()).mapToDouble(part -> num(part.product, "weight") * part.qty).sum();
    }

    private JsonObject verify(JsonObject st, JsonObject order) {
        List<Line> lines = lines(st, order);
        JsonArray changes = new JsonArray();
        for (Line line : lines) {
            if (Math.abs(line.price - num(line.item, "price")) > 0.005) {
                JsonObject changed = line.item.deepCopy();
                changed.addProperty("price", line.price);
                changes.add(changed);
            }
        }
        JsonObject r = put(new JsonObject(), "price_changes", changes, "require_shipping", weight(lines) > 0 ? 1 : 0);
        String[] title = new String[1];
        double discount;
        try {
            discount = discount(st, order, lines, title);
        } catch (ApiError e) {
            order.remove("discount_code");
            discount = discount(st, order, lines, title);
        }
        return put(r, "discount_amount", discount, "discount_title", title[0]);
    }

    /** The order's voucher if it names one, else the store's promotion. title[0] gets its title. */
    private double discount(JsonObject st, JsonObject order, List<Line> lines, String[] title) {
        String code = str(order, "discount_code");
        if (!blank(code)) {
            JsonObject v = voucherByCode(st, code);
            title[0] = str(v, "title");
            return voucherDiscount(st, v, lines, lng(order, "customer_id"));
        }
        JsonObject promo = st.getAsJsonObject("promotion");
        double subtotal = subtotal(lines);
        boolean applies = promo != null && subtotal >= num(promo, "min_amount");
        title[0] = applies ? str(promo, "title") : "";
        return applies ? Math.round(subtotal * num(promo, "percent") / 100) : 0;
    }

    private JsonObject voucherByCode(JsonObject st, String code) {
        JsonObject v = first(st.getAsJsonArray("vouchers"), o -> str(o, "code").equalsIgnoreCase(code.trim()));
        if (v == null) {
            throw new ApiError("Unknown voucher code");
        }
        return v;
    }

    private double voucherDiscount(JsonObject st, JsonObject v, List<Line> lines, long customerId) {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        if (v.has("customer_id") && lng(v, "customer_id") != customerId) {
            throw new ApiError("Unknown voucher code");
        }
        if (today.compareTo(str(v, "active")) < 0) {
            throw new ApiError("This voucher is not active yet");
        }
        if (v.has("expiry") && today.compareTo(str(v, "expiry")) > 0) {
            throw new ApiError("This voucher has expired");
        }
        if (use(v, customerId) != null) {
            throw new ApiError("You have already used this voucher");
        }
        double subtotal = subtotal(lines);
        if (subtotal < num(v, "min_order")) {
            throw new ApiError("The minimum order for this voucher is "
                    + money(str(st.getAsJsonObject("store"), "currency_id"), num(v, "min_order")));
        }
        double eligible = 0;
        for (Line line : lines) {
            if (validForAll(v) || (line.product != null && appliesTo(st, v, line.product))) {
                eligible += line.price * line.qty;
            }
        }
        if (eligible == 0) {
            throw new ApiError("This voucher is not valid for the items in your cart");
        }
        return num(v, "percent") > 0 ? Math.round(eligible * num(v, "percent") / 100) : Math.min(num(v, "amount"), eligible);
    }

    /** The voucher names the product or one of the groups that hold it. */
    private boolean appliesTo(JsonObject st, JsonObject v, JsonObject product) {
        return v.getAsJsonArray("products").contains(product.get("id")) || groupIds(v).anyMatch(g -> inGroup(st, g, product));
    }

    private static LongStream groupIds(JsonObject v) {
        return StreamSupport.stream(v.getAsJsonArray("groups").spliterator(), false).mapToLong(JsonElement::getAsLong);
    }

    private static boolean validForAll(JsonObject v) {
        return v.getAsJsonArray("products").size() == 0 && v.getAsJsonArray("groups").size() == 0;
    }

    private static JsonObject use(JsonObject v, long customerId) {
        return first(v.getAsJsonArray("_uses"), o -> lng(o, "customer_id") == customerId);
    }

    private JsonObject validateVoucher(JsonObject st, JsonObject order) {
        JsonObject v = voucherByCode(st, str(order, "vcode") == null ? "" : str(order, "vcode"));
        double amount = voucherDiscount(st, v, lines(st, order), lng(order, "customer_id"));
        JsonObject r = voucher(st, v, lng(order, "customer_id"), false);
        // The app reads this reply with a plain Gson, so it gets no dates.
        r.remove("active_date");
        r.remove("expiry_date");
        return put(r, "discount_amount", amount, "fdiscount_amount", money(str(st.getAsJsonObject("store"), "currency_id"), amount));
    }

    private JsonObject voucher(JsonObject st, JsonObject v, long customerId, boolean detail) {
        String currency = str(st.getAsJsonObject("store"), "currency_id");
        JsonObject use = use(v, customerId);
        double percent = num(v, "percent");
        JsonObject r = put(new JsonObject(), "id", lng(v, "id"), "code", str(v, "code"), "voucher_code", str(v, "code"),
                "title", str(v, "title"), "active_date", str(v, "active"), "factive_date", day(str(v, "active")),
                "expiry_date", str(v, "expiry"), "fexpiry_date", v.has("expiry") ? day(str(v, "expiry")) : "",
                "no_expiry", v.has("expiry") ? 0 : 1, "min_order_amount", num(v, "min_order"),
                "fmin_order_amount", money(currency, num(v, "min_order")), "discount_rate", percent / 100, "discount_percent", percent,
                "fdiscount_percent", percent > 0 ? new DecimalFormat("0.##").format(percent) + "%" : "",
                "discount_amount", num(v, "amount"), "fdiscount_amount", num(v, "amount") > 0 ? money(currency, num(v, "amount")) : "",
                "usage", v.getAsJsonArray("_uses").size(), "sales_order_id", use == null ? 0 : lng(use, "order_id"),
                "sales_order_no", use == null ? "" : str(use, "order_no"), "valid_for_all_products", validForAll(v) ? 1 : 0);
        if (detail) {
            JsonArray products = new JsonArray();
            // Its own products and those of its groups, by the rule that its discount uses.
            for (JsonElement e : st.getAsJsonArray("products")) {
                if (appliesTo(st, v, e.getAsJsonObject())) {
                    products.add(product(st, e.getAsJsonObject(), false));
                }
            }
            JsonArray groups = new JsonArray();
            for (JsonElement id : v.getAsJsonArray("groups")) {
                groups.add(out(find(st, "product_groups", id.getAsLong(), "Group not found")));
            }
            put(r, "valid_products", products, "valid_product_groups", groups);
        }
        return r;
    }

    /** Builds and keeps a sales order from the posted order, with the server's own prices. */
    private JsonObject createOrder(JsonObject st, JsonObject order, Date when, boolean live) {
        JsonObject store = st.getAsJsonObject("store");
        String currency = str(store, "currency_id");
        JsonObject customer = user(st, lng(order, "customer_id"));
        List<Line> lines = lines(st, order);
        double subtotal = subtotal(lines);
        String[] title = new String[1];
        double discount = discount(st, order, lines, title);

        double shipping = 0;
        String courierId = str(order, "shipping_courier_id");
        JsonObject rate = null;
        if (!blank(courierId)) {
            for (JsonElement e : shippingRates(str(order, "shipping_country_id"), lng(order, "shipping_city_id"),
                    lng(order, "shipping_subdistrict_id"), str(order, "shipping_postal_code"), weight(lines))) {
                JsonObject r = e.getAsJsonObject();
                if (courierId.equals(str(r, "courier_id")) && str(r, "type").equals(str(order, "shipping_service_type"))) {
                    rate = r;
                }
            }
            if (rate == null) {
                throw new ApiError("This shipping service does not reach the address");
            }
            shipping = num(rate, "total_tariff");
        } else if (weight(lines) > 0 && num(store, "shipping_self_pickup") != 1) {
            throw new ApiError("Please choose a shipping service");
        }

        JsonObject mode = findOrNull(st.getAsJsonArray("payment_modes"), lng(order, "payment_mode_id"));
        if (mode == null) {
            throw new ApiError("Please choose a payment mode");
        }
        double tax = (subtotal - discount) * num(store, "tax_percent") / 100;
        double total = subtotal - discount + shipping + tax;

        JsonArray orders = st.getAsJsonArray("orders");
        long id = lng(store, "id") * 1000 + orders.size() + 1;
        JsonObject so = put(new JsonObject(), "id", id, "order_no", "SO-" + id,
                "order_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(when),
                "forder_date", new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.US).format(when));
        for (String key : new String[] {"shipping_to", "shipping_phone", "shipping_address", "shipping_country_name",
                "shipping_state_name", "shipping_city_name", "shipping_subdistrict_name", "shipping_postal_code", "notes"}) {
            so.add(key, order.get(key));
        }
        if (blank(str(so, "shipping_to")) && customer != null) {
            put(so, "shipping_to", str(customer, "name"), "shipping_phone", str(customer, "phone"));
        }
        put(so, "shipping_courier_name", rate == null ? "" : str(rate, "courier_name"),
                "shipping_service_type", rate == null ? "" : str(rate, "type"), "shipping_track_no", "",
                "drop_ship_sender_name", str(order, "drop_ship_sender"), "drop_ship_contact_phone", str(order, "drop_ship_phone"),
                "drop_ship_store_name", str(order, "drop_ship_store"),
                "order_amount", subtotal, "forder_amount", money(currency, subtotal),
                "discount_amount", discount, "fdiscount_amount", money(currency, discount),
                "discount_voucher_code", str(order, "discount_code"), "discount_title", title[0],
                "shipping_cost", shipping, "fshipping_cost", money(currency, shipping),
                "tax_name", str(store, "tax_name"), "tax_amount", tax, "ftax_amount", money(currency, tax),
                "total_amount", total, "ftotal_amount", money(currency, total), "payment_amount", 0,
                "payment_type_id", str(mode, "payment_type_id"), "payment_type_name", str(mode, "payment_type"),
                "payment_mode_id", str(mode, "id"),
                "payment_mode_name", blank(str(mode, "bank_name")) ? str(mode, "payment_type") : str(mode, "bank_name"),
                "payment_client_key", str(mode, "vt_client_key"), "bt_bank_name", str(mode, "bank_name"),
                "bt_account_no", str(mode, "bt_account_no"), "bt_account_name", str(mode, "bt_account_name"),
                "payment_instructions", str(mode, "instructions"), "is_paid", 0, "is_paid_desc", "Unpaid",
                "status", "P", "status_desc", statusDesc("P"));
        JsonArray items = new JsonArray();
        for (Line line : lines) {
            long itemId = id * 100 + items.size() + 1;
            JsonObject item = put(new JsonObject(), "id", itemId, "qty", line.qty, "price", line.price, "fprice", money(currency, line.price));
            if (line.combo != null) {
                JsonArray parts = new JsonArray();
                for (Part part : line.parts) {
                    parts.add(describe(put(new JsonObject(), "id", itemId * 10 + parts.size() + 1, "qty", part.qty / line.qty), part));
                }
                put(item, "product_combo_id", lng(line.combo, "id"), "product_combo_name", str(line.combo, "name"),
                        "photo", photoUrl(line.combo.getAsJsonArray("photos").get(0).getAsString()), "products", parts);
            } else {
                describe(item, line.parts.get(0)).addProperty("photo", photoUrl(line.product.getAsJsonArray("photos").get(0).getAsString()));
            }
            items.add(item);
        }
        so.add("orderitems", items);
        so.addProperty("_customer_id", lng(customer, "id"));
        if (live) {
            for (Line line : lines) {
                for (Part part : line.parts) {
                    part.holder().addProperty("stock", num(part.holder(), "stock") - part.qty);
                    part.product.addProperty("sold", num(part.product, "sold") + part.qty);
                }
            }
        }
        if (!blank(str(order, "discount_code"))) {
            voucherByCode(st, str(order, "discount_code")).getAsJsonArray("_uses")
                    .add(put(new JsonObject(), "customer_id", lng(customer, "id"), "order_id", id, "order_no", str(so, "order_no")));
        }
        orders.add(so);
        return so;
    }

    private static JsonObject describe(JsonObject item, Part part) {
        return put(item, "product_id", lng(part.product, "id"), "product_name", str(part.product, "name"),
                "product_sku", str(part.product, "sku"), "product_variant_id", part.variant == null ? 0 : lng(part.variant, "id"),
                "product_variant_name", part.variant == null ? null : join(part.variant.getAsJsonArray("names"), " / "),
                "product_variant_sku", part.variant == null ? null : str(part.variant, "sku"));
    }

    private static String statusDesc(String status) {
        return "P".equals(status) ? "Open" : "Z".equals(status) ? "Completed" : "Cancelled";
    }

    private JsonObject order(JsonObject st, long id, long customerId) {
        JsonObject order = findOrNull(st.getAsJsonArray("orders"), id);
        if (order == null || lng(order, "_customer_id") != lng(user(st, customerId), "id")) {
            throw new ApiError("Order not found");
        }
        return order;
    }

    private JsonObject paymentConfirmation(JsonObject st, JsonObject p) {
        JsonObject order = order(st, lng(p, "id"), lng(p, "cid"));
        if (!str(user(st, lng(p, "cid")), "email").equalsIgnoreCase(String.valueOf(str(p, "email")))) {
            throw new ApiError("Account does not match");
        }
        if ("X".equals(str(order, "status")) || num(order, "is_paid") == 1) {
            throw new ApiError("This order takes no more payments");
        }
        Date paid = parseDate(str(p, "payment_date"), "yyyy-MM-dd");
        String currency = str(st.getAsJsonObject("store"), "currency_id");
        boolean isPaid = num(p, "is_paid") == 1;
        return out(put(order, "fpayment_date", new SimpleDateFormat("dd MMM yyyy", Locale.US).format(paid),
                "payment_from_bank", str(p, "payment_from_bank"), "payment_payee", str(p, "payment_payee"),
                "payment_ref", str(p, "payment_ref"), "payment_amount", num(p, "payment_amount"),
                "fpayment_amount", money(currency, num(p, "payment_amount")),
                "is_paid", isPaid ? 1 : 0, "is_paid_desc", isPaid ? "Paid" : "Waiting for verification"));
    }

    // ---- JSON helpers ----

    private JsonObject page(List<JsonObject> items, JsonObject p) {
        int size = data.get("page_size").getAsInt();
        int page = (int) Math.max(1, lng(p, "page"));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) {
            list.add(items.get(i));
        }
        return put(new JsonObject(), "current_page", page, "last_page", Math.max(1, (items.size() + size - 1) / size),
                "total", items.size(), "data", list);
    }

    /** sortfield id, name or sell_price; sortorder ASC or DESC (the default). */
    private static List<JsonObject> sort(List<JsonObject> list, JsonObject p) {
        String field = String.valueOf(str(p, "sortfield"));
        Comparator<JsonObject> by = field.equals("name") ? Comparator.comparing((JsonObject o) -> str(o, "name").toLowerCase(Locale.US))
                : field.equals("sell_price") ? Comparator.comparingDouble((JsonObject o) -> num(o, "sell_price"))
                : Comparator.comparingLong((JsonObject o) -> lng(o, "id"));
        list.sort("ASC".equalsIgnoreCase(str(p, "sortorder")) ? by : by.reversed());
        return list;
    }

    /** A copy for a reply: without the server's "_" keys, and with an "extra" object as JSON text. */
    private static JsonObject out(JsonObject o) {
        JsonObject r = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getKey().equals("extra") && e.getValue().isJsonObject()) {
                r.addProperty("extra", e.getValue().toString());
            } else if (!e.getKey().startsWith("_")) {
                r.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return r;
    }

    /** Adds key, value pairs; a value is a JsonElement, a Number, a Boolean, a String or null. */
    private static JsonObject put(JsonObject o, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static JsonArray outAll(JsonArray list) {
        JsonArray r = new JsonArray();
        for (JsonElement e : list) {
            r.add(out(e.getAsJsonObject()));
        }
        return r;
    }

    private static JsonArray values(Collection<JsonObject> list) {
        JsonArray r = new JsonArray();
        list.forEach(r::add);
        return r;
    }

    private static JsonObject find(JsonObject st, String kind, long id, String error) {
        JsonObject o = findOrNull(st.getAsJsonArray(kind), id);
        if (o == null) {
            throw new ApiError(error);
        }
        return o;
    }

    private static JsonObject findOrNull(JsonArray list, long id) {
        return first(list, o -> lng(o, "id") == id);
    }

    private static JsonObject first(JsonArray list, Predicate<JsonObject> test) {
        for (int i = 0; list != null && i < list.size(); i++) {
            if (test.test(list.get(i).getAsJsonObject())) {
                return list.get(i).getAsJsonObject();
            }
        }
        return null;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonPrimitive()) {
            return 0;
        }
        if (e.getAsJsonPrimitive().isBoolean()) {
            return e.getAsBoolean() ? 1 : 0;
        }
        return Double.parseDouble(e.getAsString().trim());
    }

    static long lng(JsonObject o, String key) {
        return blank(str(o, key)) ? 0 : (long) num(o, key);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String join(JsonArray list, String separator) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : list) {
            sb.append(sb.length() > 0 ? separator : "").append(e.getAsString());
        }
        return sb.toString();
    }

    private static String money(String currency, double amount) {
        return currency + " " + new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(amount);
    }

    private static String day(String yyyyMMdd) {
        return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(parseDate(yyyyMMdd, "yyyy-MM-dd"));
    }

    private static Date parseDate(String text, String pattern) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
            f.setLenient(false);
            return f.parse(String.valueOf(text));
        } catch (ParseException e) {
            throw new ApiError("Bad date: " + text);
        }
    }
}
