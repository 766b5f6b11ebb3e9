// Stands in for the app's backend: the seed catalogue (catalog.json, lens.json) and the JSON shapes the
// app reads for categories, brands, goods, series, pictures and price tables. Image paths become
// absolute URLs on this server.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Reads the seed catalogue and lens tables from classpath resources once, in the constructor. Each
 * model becomes one goods per colour, with ids m.id()+i, or a single goods when it has no colours.
 * Series and their children go into one id map, plus a map from each child to its parent. The
 * shape methods then build Gson objects from these. o() pairs alternating keys and values. Prices
 * are computed from seed numbers rather than stored: market_price is the model price + 100 with
 * ".00" added, and table cells use s.base() + p*60 + r*80 + ty*100.
 */
final class Catalog {
    record User(int id, String username, String password, String phone, String avatar, int auth) {}
    record Category(int cat_id, String cat_name, String shadow, String bg_color) {}
    record Tag(int id, String name) {}
    record Group(int id, String name, List<Tag> son) {}
    record Brand(int id, String name, String origin, List<Integer> tags, List<Integer> cats) {}
    record Model(int id, int cat, int brand, String name, int type, int price, List<String> colors,
                 List<Integer> filter, boolean lens) {}
    record Attr(int attr_id, String name, List<String> values) {}
    record Hot(String keywords, int count) {}
    record Version(String version, String log, boolean mandatory) {}
    record Seed(List<User> users, List<Category> categories, List<Group> screen, List<Brand> brands,
                List<Model> goods, Map<String, List<Attr>> filters, List<Attr> specs, List<Attr> lens_specs,
                Map<String, List<String>> zhujing, Map<String, List<List<String>>> params, List<Hot> hot,
                Version version) {}
    record Variety(String variety_name, List<String> chile) {}
    record Product(String name, String abbe, String transmittance, String refractive) {}
    record Header(String cat_name, List<Product> products) {}
    record Section(String parent_name, List<Header> headers) {}
    record Table(Map<String, List<Variety>> top, List<Section> sections) {}
    record Series(int id, int brand, String name, int type, int base, int goods, int heng, int shu, Integer only,
                  List<Series> children) {}
    record Lens(Table table, List<Series> series) {}
    /** One sellable goods: a seed model, in one of its colours when it has colours. */
    record Goods(int id, Model m, String color) {
        String name() { return color == null ? m.name() : m.name() + " " + color; }
    }
    /** A spec value with its group, as used by the spec dialog and the cart. */
    record Spec(int id, Attr group, String label) {}

    final Seed seed;
    final Lens lens;
    final String base;
    final List<Goods> goods = new ArrayList<>();
    final Map<Integer, Series> series = new HashMap<>();
    final Map<Integer, Series> parent = new HashMap<>();

    Catalog(String base) throws IOException {
        this.base = base;
        seed = load("catalog.json", Seed.class);
        lens = load("lens.json", Lens.class);
        for (Model m : seed.goods()) {
            if (m.colors() == null) goods.add(new Goods(m.id(), m, null));
            else for (int i = 0; i < m.colors().size(); i++) goods.add(new Goods(m.id() + i, m, m.colors().get(i)));
        }
        for (Series s : lens.series()) {
            series.put(s.id(), s);
            if (s.children() != null) for (Series c : s.children()) { series.put(c.id(), c); parent.put(c.id(), s); }
        }
    }

    private static <T> T load(String name, Class<T> type) throws IOException {
        try (Reader r = new InputStreamReader(StubServer.class.getResourceAsStream(name), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(r, type);
        }
    }

    // ---- small JSON helpers ----
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    static JsonElement el(Object v) {
        if (v instanceof JsonElement e) return e;
        if (v instanceof Number n) return new JsonPrimitive(n);
        if (v instanceof Boolean b) return new JsonPrimitive(b);
        return v == null ? JsonNull.INSTANCE : new JsonPrimitive(v.toString());
    }

    static JsonArray a(Stream<?> items) {
        JsonArray a = new JsonArray();
        items.forEach(x -> a.add(el(x)));
        return a;
    }

    String img(String rel) { return base + rel; }

    static String money(int yuan) { return yuan + ".00"; }

    // ---- lookups ----
    Category category(int id) {
        return seed.categories().stream().filter(c -> c.cat_id() == id).findFirst().orElse(null);
    }

    Brand brand(int id) { return seed.brands().stream().filter(b -> b.id() == id).findFirst().orElse(null); }

    Stream<Brand> brandsOf(int cat) { return seed.brands().stream().filter(b -> b.cats().contains(cat)); }

    Goods goods(int id) { return goods.stream().filter(g -> g.id() == id).findFirst().orElse(null); }

    Stream<Goods> goodsOf(int cat, int brand) {
        return goods.stream().filter(g -> g.m().cat() == cat && g.m().brand() == brand);
    }

    Stream<Series> seriesOf(int brand) { return lens.series().stream().filter(s -> s.brand() == brand); }

    List<String> cylinders(Goods g, String sphere) {
        List<String> l = g.m().lens() ? seed.zhujing().get(sphere) : null;
        return l == null ? List.of() : l;
    }

    /** The spec values of a goods; value ids are goods id * 100 + group * 10 + value + 1. */
    List<Spec> specs(Goods g) {
        List<Attr> groups = g.m().lens() ? seed.lens_specs() : seed.specs();
        List<Spec> out = new ArrayList<>();
        for (int k = 0; k < groups.size(); k++)
            for (int j = 0; j < groups.get(k).values().size(); j++)
                out.add(new Spec(g.id() * 100 + k * 10 + j + 1, groups.get(k), groups.get(k).values().get(j)));
        return out;
    }

    // ---- shapes ----
    JsonObject categoryItem(Category c) {
        return o("cat_id", c.cat_id(), "cat_name", c.cat_name(), "thumb", img("img/cat" + c.cat_id() + ".png"),
                "color_style", o("shadow", c.shadow(), "bg_color", c.bg_color()));
    }

    JsonObject brandItem(Brand b) {
        return o("brand_id", b.id(), "brand_name", b.name(), "brand_logo", img("img/brand" + b.id() + ".png"));
    }

    JsonObject goodsItem(Goods g) {
        return o("goods_id", g.id(), "type", g.m().type(), "qrcode_id", "QR" + g.id(), "name", g.name(),
                "goods_img", img("img/goods" + g.id() + "_1.png"), "market_price", money(g.m().price() + 100));
    }

    JsonObject goodsInfo(Goods g) {
        String desc = "<p>" + g.name() + "</p><img src=\"" + img("img/desc" + g.id() + ".png") + "\"/>";
        JsonObject info = o("goods_id", g.id(), "goods_name", g.name(), "shop_price", money(g.m().price()),
                "qrcode_id", "QR" + g.id(), "goods_desc", desc, "top_cat_id", g.m().cat(), "brand_id", g.m().brand());
        JsonArray colors = a(goods.stream().filter(s -> s.m() == g.m() && s.color() != null).map(s -> o("id", s.id(),
                "goods_id", s.id(), "name", s.color(), "img", img("img/goods" + s.id() + "_1.png"), "value", s.color())));
        JsonObject d = o("info", info, "type", g.m().type(),
                "goods_gallery", a(Stream.of(1, 2, 3).map(k -> o("img_url", img("img/goods" + g.id() + "_" + k + ".png")))),
                "shuxin1", colors);
        for (int n = 2; n <= 4; n++) {
            List<List<String>> ps = g.m().lens() ? List.of() : seed.params().get("shuxin" + n);
            JsonArray arr = new JsonArray();
            for (int i = 0; i < ps.size(); i++)
                arr.add(o("id", n * 100 + i + 1, "name", ps.get(i).get(0), "img", img("img/param" + n + i + ".png"),
                        "value", ps.get(i).get(1)));
            d.add("shuxin" + n, arr);
        }
        return d;
    }

    JsonObject attributes(Goods g) {
        JsonArray spe = new JsonArray();
        List<Spec> specs = specs(g);
        for (Attr at : g.m().lens() ? seed.lens_specs() : seed.specs())
            spe.add(o("attr_id", at.attr_id(), "attr_type", 1, "name", at.name(), "is_main", 0,
                    "values", a(specs.stream().filter(s -> s.group() == at).map(s -> o("id", s.id(), "label", s.label())))));
        return o("goods_type", g.m().lens() ? "lens" : "goods", "spe", spe,
                "goods_info", o("goods_thumb", img("img/goods" + g.id() + "_1.png"), "goods_name", g.name(),
                        "shop_price", money(g.m().price())),
                "cyl", o("list", a(g.m().lens() ? seed.zhujing().keySet().stream() : Stream.empty())));
    }

    JsonObject seriesItem(Series s) {
        return o("id", s.id(), "series_name", s.name(), "img", img("img/series" + s.id() + ".png"),
                "brand_id", s.brand(), "type", s.type());
    }

    JsonObject pictures(Series s) { return o("heng", pictures(s, "h", s.heng()), "shu", pictures(s, "s", s.shu())); }

    private JsonArray pictures(Series s, String kind, int n) {
        return a(Stream.iterate(1, k -> k + 1).limit(n)
                .map(k -> o("img", img("img/series" + s.id() + "_" + kind + k + ".png"), "title_img", s.name() + " " + k)));
    }

    JsonArray children(Series s) {
        return a(s.children() == null ? Stream.empty()
                : s.children().stream().map(c -> o("id", c.id(), "series_name", c.name(), "type", c.type())));
    }

    /** The price table (Goods/newinfos data) of a series or child series, built from the template. */
    JsonObject table(Series s) {
        Series root = parent.getOrDefault(s.id(), s);
        Integer only = s.only() != null ? s.only() : root.only();
        Table t = lens.table();
        JsonObject top = new JsonObject();
        List<List<String>> rows = new ArrayList<>();
        for (int ty = 0; ty < 2; ty++) {
            boolean on = only == null || only == ty;
            List<Variety> vs = on ? t.top().get("" + ty) : List.of();
            top.add("" + ty, a(vs.stream().map(v -> o("variety_name", v.variety_name(), "chile", a(v.chile().stream())))));
            rows.add(vs.stream().flatMap(v -> v.chile().stream()).toList());
        }
        JsonArray catList = new JsonArray(), goodsList = new JsonArray();
        int p = 0;
        for (Section sec : t.sections()) {
            JsonArray chile = new JsonArray(), group = new JsonArray();
            for (Header h : sec.headers()) {
                chile.add(o("cat_name", h.cat_name(), "number", h.products().size()));
                JsonArray list = new JsonArray();
                for (Product pr : h.products()) list.add(product(s, root.goods(), pr, p++, rows));
                group.add(o("list", list));
            }
            catList.add(o("parent_name", sec.parent_name(), "chile", chile));
            goodsList.add(group);
        }
        return o("nav", new JsonArray(), "top", top, "catList", catList, "GoodsList", goodsList);
    }

    private JsonObject product(Series s, int relation, Product pr, int p, List<List<String>> rows) {
        JsonObject product = new JsonObject();
        for (int ty = 0; ty < 2; ty++) {
            JsonObject cells = new JsonObject();
            List<String> labels = rows.get(ty);
            for (int r = 0; r < labels.size(); r++)
                cells.add(labels.get(r), o("qrcode", r < labels.size() - 1 ? img("img/qr" + s.id() + "_" + p + "_" + ty + r + ".png") : "",
                        "price", "" + (s.base() + p * 60 + r * 80 + ty * 100), "relation", r == 0 ? relation : 0,
                        "parent_name", pr.name()));
            product.add("" + ty, cells);
        }
        return o("name", pr.name(), "abbe", pr.abbe(), "transmittance", pr.transmittance(), "refractive", pr.refractive(),
                "now_guangdu", img("img/range" + s.id() + "_" + p + "_0.png"),
                "custom_guangdu", img("img/range" + s.id() + "_" + p + "_1.png"), "product", product);
    }

    /** A goods as the offline downloads carry it: the list item plus the detail data. */
    JsonObject offlineGoods(Goods g) {
        JsonObject o = goodsItem(g);
        o.add("info", goodsInfo(g));
        return o;
    }

    /** A series as the offline downloads carry it: the list item, its pictures and its price table. */
    JsonObject offlineSeries(Series s) {
        JsonObject o = seriesItem(s);
        o.add("series_img", pictures(s));
        o.add("series", table(s));
        return o;
    }
}
