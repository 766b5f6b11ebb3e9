// Stands in for the app's backend: every endpoint the app calls (shared/api.md #1-#29), answered from the
// seed catalogue and this instance's own state (tokens, passwords, carts, shelves, searches, visit logs).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static stubserver.Catalog.a;
import static stubserver.Catalog.o;

final class Api {
    static final int PAGE = 9;
    /** Routes whose data is an array, so their error answers carry an empty array. */
    private static final Set<String> ARRAY_DATA = Set.of("index/catlist", "album/brandscreen", "goods/brandlist",
            "index/brandlist", "index/serieslist", "index/serieschile", "goods/filterlist", "goods/get_zhujing",
            "goods/allbrandlist");

    static final class CartLine {
        int rec, user, goods, number, selected = 1;
        List<String> attrs;
    }

    private final Catalog c;
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<Integer, String> passwords = new HashMap<>();
    private final Map<String, Integer> shelf = new HashMap<>();
    private final List<CartLine> cart = new ArrayList<>();
    private int nextRec = 1;
    private final Map<Integer, LinkedList<String>> history = new HashMap<>();
    private final Map<String, Integer> hot = new LinkedHashMap<>();
    private final List<JsonObject> visits = new ArrayList<>();

    Api(Catalog c) {
        this.c = c;
        for (Catalog.User u : c.seed.users()) passwords.put(u.id(), u.password());
        for (Catalog.Hot h : c.seed.hot()) hot.put(h.keywords(), h.count());
    }

    /** Thrown by handlers to answer with status 0 and this message. */
    @SuppressWarnings("serial")
    static final class Fail extends RuntimeException {
        Fail(String msg) { super(msg, null, false, false); }
    }

    JsonObject call(String route, Map<String, String> p, JsonObject body, String token) {
        try {
            if (route.equals("login/index")) return login(p);
            if (route.equals("public/appversion")) return version(p);
            Integer uid = token == null ? null : tokens.get(token);
            if (uid == null) throw new Fail("登录已失效，请重新登录");
            Catalog.User u = c.seed.users().stream().filter(x -> x.id() == uid).findFirst().orElseThrow();
            return switch (route) {
                case "index/catlist" -> ok(a(c.seed.categories().stream().map(c::categoryItem)));
                case "index/visit_log" -> visitLog(body, u);
                case "album/brandscreen" -> ok(a(c.seed.screen().stream().map(g -> o("id", g.id(), "name", g.name(),
                        "son", a(g.son().stream().map(t -> o("id", t.id(), "name", t.name(), "pid", g.id())))))));
                case "goods/brandlist" -> brandList(p, u);
                case "index/brandlist" -> lensBrandList(p, u);
                case "index/serieslist" -> seriesList(p);
                case "goods/newinfos" -> ok(c.table(series(p.get("id"))));
                case "goods/infolist_" -> ok(c.pictures(series(p.get("id"))));
                case "index/serieschile" -> ok(c.children(series(p.get("id"))));
                case "goods/filterlist" -> filterList(p);
                case "goods/goodslist" -> goodsList(p, u);
                case "goods/goodsinfo" -> ok(c.goodsInfo(goods(p.get("goods_id"))));
                case "goods/get_goods_attribute" -> ok(c.attributes(goods(p.get("id"))));
                case "goods/get_zhujing" -> ok(a(c.cylinders(goods(p.get("id")), p.getOrDefault("item", "")).stream()));
                case "goods/add_to_cart_spec" -> addToCart(body, u);
                case "goods/getsearch" -> ok(o("hot_search", a(hot.entrySet().stream()
                                .sorted(Map.Entry.<String, Integer>comparingByValue().reversed()).limit(10)
                                .map(e -> o("keywords", e.getKey()))),
                        "user_search", a(history.getOrDefault(u.id(), new LinkedList<>()).stream().map(k -> o("keywords", k)))));
                case "goods/delsearch" -> { history.remove(u.id()); yield info("清除成功"); }
                case "cart/get_flow_goods" -> ok(flow(u));
                case "cart/choosescart" -> chooseCart(p, u);
                case "cart/new_change_num_cart" -> changeNum(p, u);
                case "cart/dropcartgoodsselect" -> { cart.remove(line(p, u)); yield info("删除成功"); }
                case "cart/importjk" -> importCart(u);
                case "goods/allbrandlist" -> allBrandList(p, u);
                case "cart/open_brand" -> openBrand(p, u);
                case "offline/catbrandgoodsinfossingle" -> offlineBrand(p, u);
                case "offline/catbrandgoodsinfos" -> ok(o("cat_list", a(c.seed.categories().stream().map(cat -> {
                    JsonObject o = c.categoryItem(cat);
                    o.add("brand", a(c.brandsOf(cat.cat_id()).map(b -> offlineBrand(u, cat.cat_id(), b))));
                    return o;
                }))));
                case "user/editpassword" -> editPassword(p, u);
                default -> throw new Fail("请求的地址不存在");
            };
        } catch (RuntimeException e) {
            String msg = e instanceof Fail ? e.getMessage() : "请求参数错误";
            JsonElement data = ARRAY_DATA.contains(route) ? new JsonArray() : new JsonObject();
            return o("status", 0, "error_description", msg, "msg", msg, "info", msg, "data", data);
        }
    }

    String newest() { return c.seed.version().version(); }

    List<JsonObject> visits() { return visits; }

    private static JsonObject ok(JsonElement data) { return o("status", 1, "info", "操作成功", "data", data); }

    private static JsonObject info(String info) { return o("status", 1, "info", info, "data", new JsonObject()); }

    private static int num(String s, int dflt) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return dflt; }
    }

    private static String text(Map<String, String> p, String key) { return p.getOrDefault(key, "").trim(); }

    private static int id(Map<String, String> p, String key) { return num(p.getOrDefault(key, ""), -1); }

    private static List<Integer> ids(String s, String sep) {
        return Arrays.stream(s.split(sep)).filter(x -> !x.isBlank()).map(x -> num(x, -1)).toList();
    }

    private Catalog.Series series(String id) {
        Catalog.Series s = c.series.get(num(id, -1));
        if (s == null) throw new Fail("系列不存在");
        return s;
    }

    private Catalog.Goods goods(String id) {
        Catalog.Goods g = c.goods(num(id, -1));
        if (g == null) throw new Fail("商品不存在");
        return g;
    }

    private Catalog.Category category(String id) {
        Catalog.Category cat = c.category(num(id, -1));
        if (cat == null) throw new Fail("分类不存在");
        return cat;
    }

    private int state(Catalog.User u, int cat, int brand) { return shelf.getOrDefault(u.id() + ":" + cat + ":" + brand, 1); }

    private int cartNum(Catalog.User u) {
        return cart.stream().filter(l -> l.user == u.id()).mapToInt(l -> l.number).sum();
    }

    // #1
    private JsonObject login(Map<String, String> p) {
        String name = text(p, "username"), pass = p.getOrDefault("password", "");
        if (name.isEmpty() || pass.isEmpty()) throw new Fail("请输入账号和密码");
        Catalog.User u = c.seed.users().stream().filter(x -> x.username().equals(name)).findFirst().orElse(null);
        if (u == null || !passwords.get(u.id()).equals(pass)) throw new Fail("账号或密码错误");
        String token = tokens.entrySet().stream().filter(e -> e.getValue() == u.id()).map(Map.Entry::getKey)
                .findFirst().orElse(UUID.randomUUID().toString().replace("-", ""));
        tokens.put(token, u.id());
        return ok(o("username", u.username(), "phone", u.phone(), "token", token, "avatar", c.img(u.avatar()),
                "id", u.id(), "auth", u.auth(), "cart_num", cartNum(u)));
    }

    // #3
    private JsonObject version(Map<String, String> p) {
        Catalog.Version v = c.seed.version();
        boolean update = compare(p.getOrDefault("version", "0"), v.version()) < 0;
        String url = c.base + StubServer.APK + v.version() + ".apk";
        String size = (StubServer.apk().length + 1023) / 1024 + "K";
        return ok(o("update", update, "apkFileUrl", url, "newVersion", v.version(), "updateLog", v.log(),
                "targetSize", size, "isMandatory", v.mandatory()));
    }

    static int compare(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? num(x[i].replaceAll("\\D", ""), 0) : 0,
                    i < y.length ? num(y[i].replaceAll("\\D", ""), 0) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    // #4
    private JsonObject visitLog(JsonObject body, Catalog.User u) {
        if (!body.has("times") || !body.get("times").isJsonArray()) throw new Fail("缺少访问时间");
        for (JsonElement t : body.getAsJsonArray("times")) {
            JsonObject e = t.getAsJsonObject();
            visits.add(o("user_id", u.id(), "start_time", e.get("start_time"), "end_time", e.get("end_time"),
                    "device", body.get("device"), "device_name", body.get("device_name")));
        }
        return info("记录成功");
    }

    // #6
    private JsonObject brandList(Map<String, String> p, Catalog.User u) {
        int cat = category(p.get("id")).cat_id();
        List<Integer> tags = ids(text(p, "filter"), "\\.");
        String kw = text(p, "keywords").toLowerCase();
        return ok(a(c.brandsOf(cat).filter(b -> state(u, cat, b.id()) == 1 && b.tags().containsAll(tags)
                && b.name().toLowerCase().contains(kw)).map(c::brandItem)));
    }

    // #7
    private JsonObject lensBrandList(Map<String, String> p, Catalog.User u) {
        int cat = category(p.get("id")).cat_id();
        String type = text(p, "type");
        return ok(a(c.brandsOf(cat).filter(b -> state(u, cat, b.id()) == 1
                && (type.isEmpty() || type.equals("all") || b.origin().equals(type))).map(c::brandItem)));
    }

    // #8
    private JsonObject seriesList(Map<String, String> p) {
        int brand = id(p, "id");
        if (c.brand(brand) == null) throw new Fail("品牌不存在");
        String kw = text(p, "keyword").toLowerCase();
        return ok(a(c.seriesOf(brand).filter(s -> s.name().toLowerCase().contains(kw)).map(c::seriesItem)));
    }

    // #12: the category's filter groups, with the values this brand's goods carry
    private JsonObject filterList(Map<String, String> p) {
        int cat = category(p.get("id")).cat_id(), brand = id(p, "bid");
        Set<Integer> used = c.goodsOf(cat, brand).filter(g -> g.m().filter() != null)
                .flatMap(g -> g.m().filter().stream()).collect(Collectors.toSet());
        JsonArray out = new JsonArray();
        for (Catalog.Attr at : c.seed.filters().getOrDefault("" + cat, List.of())) {
            JsonArray values = new JsonArray();
            for (int i = 0; i < at.values().size(); i++) {
                int id = at.attr_id() * 100 + i + 1;
                if (used.contains(id)) values.add(o("id", id, "value", at.values().get(i), "ed", 0, "filter", "" + id));
            }
            if (values.size() > 0) out.add(o("attr_id", at.attr_id(), "cat_id", cat, "attr_name", at.name(), "values", values));
        }
        return ok(out);
    }

    // #13
    private JsonObject goodsList(Map<String, String> p, Catalog.User u) {
        int cat = category(p.get("id")).cat_id(), brand = id(p, "bid");
        int page = Math.max(1, num(p.getOrDefault("page", "1"), 1));
        List<Integer> filter = ids(text(p, "filter"), "\\.");
        String kw = text(p, "keywords");
        if (!kw.isEmpty() && page == 1) {
            LinkedList<String> h = history.computeIfAbsent(u.id(), k -> new LinkedList<>());
            h.remove(kw);
            h.addFirst(kw);
            if (h.size() > 10) h.removeLast();
            hot.merge(kw, 1, Integer::sum);
        }
        return ok(o("data", a(c.goodsOf(cat, brand)
                .filter(g -> filter.isEmpty() || g.m().filter() != null && g.m().filter().containsAll(filter))
                .filter(g -> g.name().toLowerCase().contains(kw.toLowerCase()))
                .skip((long) (page - 1) * PAGE).limit(PAGE).map(c::goodsItem))));
    }

    // #17
    private JsonObject addToCart(JsonObject body, Catalog.User u) {
        Catalog.Goods g = goods(body.has("id") ? body.get("id").getAsString() : "");
        JsonObject gd = body.has("goods") && body.get("goods").isJsonObject() ? body.getAsJsonObject("goods") : new JsonObject();
        JsonArray spe = arr(gd, "spe"), member = arr(gd, "member");
        boolean lens = g.m().lens();
        if (spe.size() == 0 || spe.size() != member.size()) throw new Fail(lens ? "请填写验光信息" : "请选择商品规格");
        List<Catalog.Spec> specs = c.specs(g);
        List<CartLine> lines = new ArrayList<>();
        for (int i = 0; i < spe.size(); i++) {
            Map<Catalog.Attr, Catalog.Spec> chosen = new LinkedHashMap<>();
            for (int id : ids(spe.get(i).getAsString(), ",")) {
                Catalog.Spec s = specs.stream().filter(x -> x.id() == id).findFirst().orElseThrow(() -> new Fail("规格不存在"));
                if (chosen.put(s.group(), s) != null) throw new Fail(s.group().name() + "只能选择一项");
            }
            for (Catalog.Attr at : lens ? c.seed.lens_specs() : c.seed.specs())
                if (!chosen.containsKey(at)) throw new Fail("请选择" + at.name());
            List<String> attrs = new ArrayList<>();
            if (lens) {
                String q = str(gd, "qiujing", i), z = str(gd, "zhujing", i), w = str(gd, "zhouwei", i);
                if (!c.seed.zhujing().containsKey(q)) throw new Fail("球镜度数不可选");
                if (!c.cylinders(g, q).contains(z)) throw new Fail("柱镜度数不可选");
                int axis = num(w, -1);
                if (axis < 0 || axis > 180) throw new Fail("轴位应为0到180");
                attrs.addAll(List.of("球镜 " + q, "柱镜 " + z, "轴位 " + axis));
            }
            for (Catalog.Spec s : chosen.values())
                attrs.add(s.group().name().contains("左") ? (s.label().equals("R") ? "右眼" : "左眼")
                        : s.group().name() + " " + s.label());
            CartLine l = new CartLine();
            l.user = u.id();
            l.goods = g.id();
            l.number = num(member.get(i).getAsString(), 0);
            l.attrs = attrs;
            if (l.number < 1) throw new Fail("数量至少为1");
            lines.add(l);
        }
        for (CartLine l : lines) {
            CartLine same = cart.stream().filter(x -> x.user == l.user && x.goods == l.goods && x.attrs.equals(l.attrs))
                    .findFirst().orElse(null);
            if (same != null) same.number += l.number;
            else { l.rec = nextRec++; cart.add(l); }
        }
        return o("status", 1, "info", "加入购物车成功", "data", o("cart_num", cartNum(u)));
    }

    private static JsonArray arr(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String str(JsonObject o, String key, int i) {
        JsonArray a = arr(o, key);
        return i < a.size() && !a.get(i).isJsonNull() ? a.get(i).getAsString().trim() : "";
    }

    // #20
    private JsonObject flow(Catalog.User u) {
        return o("goods_number", cartNum(u), "list", a(cart.stream().filter(l -> l.user == u.id()).map(l -> {
            Catalog.Goods g = c.goods(l.goods);
            return o("goods_id", g.id(), "rec_id", l.rec, "goods_name", g.name(), "market_price", Catalog.money(g.m().price()),
                    "goods_number", l.number, "original_img", c.img("img/goods" + g.id() + "_1.png"),
                    "is_selected", l.selected, "attr", o("goods_attr", a(l.attrs.stream())));
        })));
    }

    private CartLine line(Map<String, String> p, Catalog.User u) {
        int rec = id(p, "id");
        return cart.stream().filter(l -> l.rec == rec && l.user == u.id()).findFirst()
                .orElseThrow(() -> new Fail("购物车中没有这件商品"));
    }

    // #21
    private JsonObject chooseCart(Map<String, String> p, Catalog.User u) {
        int sel = id(p, "is_order");
        if (sel != 0 && sel != 1) throw new Fail("参数错误");
        String type = text(p, "type");
        if (type.equals("all")) cart.stream().filter(l -> l.user == u.id()).forEach(l -> l.selected = sel);
        else if (type.equals("rec")) line(p, u).selected = sel;
        else throw new Fail("参数错误");
        return info("操作成功");
    }

    // #22
    private JsonObject changeNum(Map<String, String> p, Catalog.User u) {
        int n = num(p.getOrDefault("number", ""), 0);
        if (n < 1) throw new Fail("数量至少为1");
        line(p, u).number = n;
        return info("修改成功");
    }

    // #24: the selected lines leave the cart
    private JsonObject importCart(Catalog.User u) {
        List<CartLine> sel = cart.stream().filter(l -> l.user == u.id() && l.selected == 1).toList();
        if (sel.isEmpty()) throw new Fail("请选择要上传的商品");
        cart.removeAll(sel);
        return info("上传成功");
    }

    // #25
    private JsonObject allBrandList(Map<String, String> p, Catalog.User u) {
        int cat = category(p.get("id")).cat_id();
        String style = text(p, "style");
        return ok(a(c.brandsOf(cat).filter(b -> style.equals("on") ? state(u, cat, b.id()) == 1
                : !style.equals("off") || state(u, cat, b.id()) == 0).map(b -> {
            JsonObject o = c.brandItem(b);
            o.addProperty("state", state(u, cat, b.id()));
            return o;
        })));
    }

    // #26: state 0 puts the brands on the shelf, 1 takes them off
    private JsonObject openBrand(Map<String, String> p, Catalog.User u) {
        if (u.auth() == 0) throw new Fail("没有品牌管理权限");
        int cat = category(p.get("cid")).cat_id(), state = id(p, "state");
        if (state != 0 && state != 1) throw new Fail("参数错误");
        List<Integer> bids = ids(text(p, "bid"), ",");
        if (bids.isEmpty()) throw new Fail("请选择品牌");
        for (int b : bids)
            if (c.brandsOf(cat).noneMatch(x -> x.id() == b)) throw new Fail("品牌不在该分类下");
        for (int b : bids) shelf.put(u.id() + ":" + cat + ":" + b, state == 0 ? 1 : 0);
        return info(state == 0 ? "上架成功！" : "下架成功！");
    }

    // #27
    private JsonObject offlineBrand(Map<String, String> p, Catalog.User u) {
        int cat = category(p.get("cid")).cat_id(), bid = id(p, "bid");
        Catalog.Brand b = c.brandsOf(cat).filter(x -> x.id() == bid).findFirst().orElseThrow(() -> new Fail("品牌不存在"));
        if (state(u, cat, bid) != 1) throw new Fail("该品牌未上架");
        return ok(o("brand_info", c.brandItem(b), "goods", a(c.goodsOf(cat, bid).map(c::offlineGoods)),
                "series", a(cat == 6 ? c.seriesOf(bid).map(c::offlineSeries) : Stream.empty())));
    }

    // #28: one brand of the whole tree; brands off the shelf carry no goods or series
    private JsonObject offlineBrand(Catalog.User u, int cat, Catalog.Brand b) {
        boolean on = state(u, cat, b.id()) == 1;
        JsonObject o = c.brandItem(b);
        o.addProperty("state", on ? 1 : 0);
        o.add("goods_list", a(on ? c.goodsOf(cat, b.id()).map(c::offlineGoods) : Stream.empty()));
        o.add("series", a(on && cat == 6 ? c.seriesOf(b.id()).map(c::offlineSeries) : Stream.empty()));
        return o;
    }

    // #29: the token stays valid
    private JsonObject editPassword(Map<String, String> p, Catalog.User u) {
        String old = p.getOrDefault("old", ""), pass = p.getOrDefault("pass", ""), again = p.getOrDefault("passs", "");
        if (!passwords.get(u.id()).equals(old)) throw new Fail("原密码错误");
        if (pass.isEmpty()) throw new Fail("请输入新密码");
        if (!pass.equals(again)) throw new Fail("两次输入的密码不一致");
        passwords.put(u.id(), pass);
        return info("修改成功！");
    }
}
