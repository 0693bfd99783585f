// Stand-in for the company's data service (the real one can't be had here): an in-process HTTP server
// (com.sun.net.httpserver) answering the app's JSON methods from a fresh in-memory H2 database (schema.sql).
package com.example.dataservice;

import com.example.longunion.Model.MothlyEachDay;
import com.example.longunion.Model.MothlyEachDay.ResponseDatasBean;
import com.example.longunion.Model.MothlyEachDay.ResponseDatasBean.StateGroupBean;
import com.example.longunion.Model.RequestBase;
import com.example.longunion.Model.RequestExeSQLTransaction;
import com.example.longunion.Model.RequestGetSignInDatas;
import com.example.longunion.Model.RequestSubmitSignInData;
import com.example.longunion.Model.RequestSubmitWorkOvertime;
import com.example.longunion.Model.RequestUserLogin;
import com.example.longunion.Model.ResponseBase;
import com.example.longunion.Model.ResponseExeSQLTransaction;
import com.example.longunion.Model.ResponseGetSignInDatas;
import com.example.longunion.Model.ResponseGetSignInSite;
import com.example.longunion.Model.ResponseGetUserStatistics;
import com.example.longunion.Model.ResponseGetWorkOvertime;
import com.example.longunion.Model.ResponseUserList;
import com.example.longunion.Model.ResponseUserLogin;
import com.example.longunion.Model.ResponseWorkflowMingxi;
import com.example.longunion.Model.SignDataModel;
import com.example.longunion.Model.UpdateInfoResponse;
import com.example.longunion.Model.UserStatisticsModel;
import com.example.longunion.Model.WorkflowRequest;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class DataService {
    private static final String OPTIONS = ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;"
            + "IGNORE_CATALOGS=TRUE;DB_CLOSE_DELAY=-1;INIT=CREATE SCHEMA IF NOT EXISTS dbo\\;SET SCHEMA dbo";
    private static final String[] STATES = {"缺勤", "在岗", "加班", "出差", "请假", "考勤异常", "下班"};
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final AtomicInteger COUNT = new AtomicInteger();
    private static final String USER = "SELECT ID, DomainName, UserName, Department, PowerClass, UserState FROM [User] ";
    private static final String SIGN = "SELECT s.UserID, u.UserName, u.Department, s.SignInDateTime, s.SignInStyle,"
            + " s.SignInAddress, s.WorkContent, s.UserState FROM OA_SignInEveryHour s JOIN [User] u ON u.ID=s.UserID"
            + " WHERE s.UserID=? AND s.SignInDateTime BETWEEN ? AND ? ORDER BY s.SignInDateTime, s.ID";
    private static final String[] MINGXI = {
        "SELECT c.ID AS wot_ID, c.btp_content AS wot_Content, c.end_address AS wot_Address, c.start_time AS StartTime,"
            + " c.end_time AS EndTime FROM OA_WorkflowChild_BusinessTrip c",
        "SELECT c.ID AS wot_ID, c.wot_Content, c.wot_Address, c.StartTime, c.EndTime FROM OA_WorkOvertime c",
        "SELECT c.ID AS wot_ID, c.afl_content AS wot_Content, c.start_time AS StartTime, c.end_time AS EndTime"
            + " FROM OA_WorkflowChild_AskForLeave c"};

    private final Gson gson = new Gson();
    private final String dbUrl;
    private final String path;
    private HttpServer server;
    private ExecutorService pool;

    private DataService(String dbUrl, String path) {
        this.dbUrl = dbUrl;
        this.path = path;
    }

    /** Starts the service at serviceUrl (e.g. http://127.0.0.1:18731/DataService/) on a fresh database. */
    public static DataService start(String serviceUrl) {
        try {
            URI uri = URI.create(serviceUrl);
            String path = uri.getPath().endsWith("/") ? uri.getPath() : uri.getPath() + "/";
            DataService ds = new DataService("jdbc:h2:mem:dataservice" + COUNT.incrementAndGet() + OPTIONS, path);
            String schema = new String(readAll(DataService.class.getResourceAsStream("schema.sql")), StandardCharsets.UTF_8);
            try (Connection c = ds.connect(); Statement st = c.createStatement()) {
                for (String sql : schema.split(";\\s*\\n")) {
                    if (!sql.trim().isEmpty()) {
                        st.execute(sql);
                    }
                }
            }
            ds.server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
            ds.pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "DataService");
                t.setDaemon(true);
                return t;
            });
            ds.server.setExecutor(ds.pool);
            ds.server.createContext(path, ds::handle);
            ds.server.start();
            return ds;
        } catch (Exception e) {
            throw new IllegalStateException("DataService start failed: " + e, e);
        }
    }

    /** Stops the server and drops the database. */
    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        try (Connection c = connect(); Statement st = c.createStatement()) {
            st.execute("SHUTDOWN");
        } catch (SQLException ignored) {
            // already gone
        }
    }

    /** Rows of a query, column label to value; timestamps as "yyyy-MM-dd HH:mm:ss" text. */
    public List<Map<String, Object>> query(String sql, Object... params) {
        try (Connection c = connect()) {
            return rows(c, sql, params);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs an INSERT, UPDATE or DELETE; answers the count of rows changed. */
    public int update(String sql, Object... params) {
        try (Connection c = connect()) {
            return exec(c, sql, params);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private Connection connect() throws SQLException {
        return new org.h2.Driver().connect(dbUrl, new Properties());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestURI().getPath().substring(path.length());
            if (method.equals("DownloadFile")) {
                download(ex);
                return;
            }
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            Object answer;
            try (Connection c = connect()) {
                answer = call(c, method, body);
            } catch (Exception e) {
                answer = fail(e.getMessage() != null ? e.getMessage() : e.toString());
            }
            byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        } finally {
            ex.close();
        }
    }

    private void download(HttpExchange ex) throws IOException {
        String q = String.valueOf(ex.getRequestURI().getQuery());
        List<Map<String, Object>> r = q.matches("(.*&)?FileInfoID=\\d+(&.*)?")
                ? query("SELECT FileData FROM OA_ClientFile WHERE ID=?", Long.parseLong(q.replaceAll(".*FileInfoID=(\\d+).*", "$1")))
                : Collections.<Map<String, Object>>emptyList();
        byte[] data = r.isEmpty() ? null : (byte[]) r.get(0).get("FileData");
        if (data == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, data.length);
        ex.getResponseBody().write(data);
    }

    private Object call(Connection c, String method, String body) throws SQLException {
        switch (method) {
            case "UserLogin": return userLogin(c, gson.fromJson(body, RequestUserLogin.class));
            case "ChangePassword": {
                RequestUserLogin q = gson.fromJson(body, RequestUserLogin.class);
                return exec(c, "UPDATE [User] SET UserPwd=? WHERE ID=? AND UserPwd=?", q.UserNewPwd, q.UserId, q.UserPwd) == 0
                        ? fail("原密码不正确") : ok(new ResponseBase());
            }
            case "SubmitToken": {
                RequestUserLogin q = gson.fromJson(body, RequestUserLogin.class);
                return exec(c, "UPDATE [User] SET PushToken=? WHERE ID=?", q.AES_Key, q.UserId) == 0
                        ? fail("用户不存在") : ok(new ResponseBase());
            }
            case "GetUpdateInfo": {
                List<Map<String, Object>> r = rows(c, "SELECT top 1 ID AS FileInfoID, versionName, versionDescription,"
                        + " ClientCategory FROM OA_ClientFile WHERE ClientCategory=1 ORDER BY ID DESC");
                return r.isEmpty() ? fail("没有客户端版本信息") : ok(conv(r.get(0), UpdateInfoResponse.class));
            }
            case "GetLeaderById": return ok(conv(Collections.singletonMap("SignDataModels", rows(c,
                    "SELECT u.ID AS UserID, u.UserName, u.Department FROM OA_UserLeader l JOIN [User] u ON u.ID=l.LeaderID"
                    + " WHERE l.UserID=? ORDER BY l.ID", gson.fromJson(body, RequestBase.class).UserId)), ResponseGetSignInDatas.class));
            case "GetSignInSite": return ok(conv(Collections.singletonMap("SignInSiteInfo",
                    rows(c, "SELECT SiteName, SiteCord FROM OA_SignInSite ORDER BY ID")), ResponseGetSignInSite.class));
            case "GetUserList": {
                ResponseUserList res = new ResponseUserList();
                List<Map<String, Object>> r = rows(c, USER + "WHERE ID=?", gson.fromJson(body, RequestBase.class).UserId);
                res.UserList = new ResponseUserLogin[r.size()];
                for (int i = 0; i < r.size(); i++) {
                    res.UserList[i] = user(r.get(i));
                }
                return ok(res);
            }
            case "SubmitSignInData": {
                RequestSubmitSignInData q = gson.fromJson(body, RequestSubmitSignInData.class);
                c.setAutoCommit(false);
                if (exec(c, "UPDATE [User] SET UserState=? WHERE ID=?", q.UserState, q.UserId) == 0) {
                    return fail("用户不存在");
                }
                exec(c, "INSERT INTO OA_SignInEveryHour(UserID, SignInDateTime, SignInStyle, SignInAddress, WorkContent, UserState)"
                        + " VALUES (?,?,?,?,?,?)", q.UserId, now(), q.SignInStyle, q.SignInAddress, q.WorkContent, q.UserState);
                c.commit();
                return ok(new ResponseBase());
            }
            case "GetSignInDatas": {
                RequestGetSignInDatas q = gson.fromJson(body, RequestGetSignInDatas.class);
                List<Map<String, Object>> all = new ArrayList<>();
                for (long id : q.Users) {
                    all.addAll(rows(c, SIGN, id, date(q.Start), date(q.End)));
                }
                return ok(conv(Collections.singletonMap("SignDataModels", all), ResponseGetSignInDatas.class));
            }
            case "GetMonthlyEachDay": return monthly(c, gson.fromJson(body, RequestGetSignInDatas.class));
            case "GetUserStatistics": {
                RequestGetSignInDatas q = gson.fromJson(body, RequestGetSignInDatas.class);
                ResponseGetUserStatistics res = new ResponseGetUserStatistics();
                res.UserStatistics = new UserStatisticsModel[STATES.length];
                for (int i = 0; i < STATES.length; i++) {
                    res.UserStatistics[i] = new UserStatisticsModel();
                    res.UserStatistics[i].UserState = i;
                }
                for (Map<String, Object> r : rows(c, "SELECT UserState, COUNT(*) AS n FROM OA_SignInEveryHour"
                        + " WHERE UserID=? AND SignInDateTime BETWEEN ? AND ? GROUP BY UserState", q.Users[0], date(q.Start), date(q.End))) {
                    int n = ((Number) r.get("n")).intValue();
                    res.UserStatistics[((Number) r.get("UserState")).intValue()].StateCount = n;
                    res.Total += n;
                }
                return ok(res);
            }
            case "SubmitWorkOvertime": return overtime(c, gson.fromJson(body, RequestSubmitWorkOvertime.class));
            case "GetWorkflowMingxi": {
                WorkflowRequest q = gson.fromJson(body, WorkflowRequest.class);
                if (q.TransactionCategory < 0 || q.TransactionCategory >= MINGXI.length) {
                    return fail("未知的事务类型：" + q.TransactionCategory);
                }
                return ok(conv(Collections.singletonMap("WorkflowMingxi", rows(c, MINGXI[q.TransactionCategory]
                        + " JOIN OA_Workflow w ON w.ID=c.WF_ID WHERE w.CreateUserID=? ORDER BY c.ID", q.UserId)),
                        ResponseWorkflowMingxi.class));
            }
            case "ExeSQLTransaction": return exeSql(c, gson.fromJson(body, RequestExeSQLTransaction.class));
            default: return fail("数据服务没有此方法：" + method);
        }
    }

    private Object userLogin(Connection c, RequestUserLogin q) throws SQLException {
        List<Map<String, Object>> r = rows(c, USER + "WHERE DomainName=? AND UserPwd=?", q.UserName, q.UserPwd);
        if (r.isEmpty()) {
            return fail("账号或密码不正确");
        }
        ResponseUserLogin u = user(r.get(0));
        u.DynamicToken = UUID.randomUUID().toString();
        exec(c, "UPDATE [User] SET DynamicToken=? WHERE ID=?", u.DynamicToken, u.ID);
        return u;
    }

    private ResponseUserLogin user(Map<String, Object> row) {
        ResponseUserLogin u = ok(conv(row, ResponseUserLogin.class));
        u.UserStateInfo = STATES[u.UserState];
        return u;
    }

    private Object monthly(Connection c, RequestGetSignInDatas q) throws SQLException {
        long id = q.Users[0];
        List<Map<String, Object>> user = rows(c, "SELECT UserName FROM [User] WHERE ID=?", id);
        if (user.isEmpty()) {
            return fail("用户不存在");
        }
        LocalDateTime from = date(q.Start), to = date(q.End);
        List<Map<String, Object>> recs = rows(c, SIGN, id, from, to);
        int[] days = new int[STATES.length];
        List<ResponseDatasBean> list = new ArrayList<>();
        LocalDate last = to.toLocalDate().isBefore(LocalDate.now()) ? to.toLocalDate() : LocalDate.now();
        for (LocalDate d = from.toLocalDate(); !d.isAfter(last); d = d.plusDays(1)) {
            String day = d.toString();
            List<StateGroupBean> groups = new ArrayList<>();
            StateGroupBean g = null;
            for (Map<String, Object> r : recs) {
                String t = (String) r.get("SignInDateTime");
                int state = ((Number) r.get("UserState")).intValue();
                if (!t.startsWith(day)) {
                    continue;
                }
                if (g == null || g.getUserState() != state) {
                    g = new StateGroupBean();
                    g.setStartTime(t);
                    g.setUserState(state);
                    g.setUserStateInfo(STATES[state]);
                    groups.add(g);
                }
                g.setEndTime(t);
            }
            days[g == null ? 0 : g.getUserState()]++;
            ResponseDatasBean b = new ResponseDatasBean();
            b.setDate(day);
            b.setStateGroup(groups);
            list.add(b);
        }
        StringBuilder sum = new StringBuilder();
        for (int i = 1; i <= STATES.length; i++) {
            int s = i % STATES.length;
            if (days[s] > 0) {
                sum.append(sum.length() > 0 ? "，" : "").append(STATES[s]).append("：").append(days[s]).append("天");
            }
        }
        MothlyEachDay res = ok(new MothlyEachDay());
        res.setUserName((String) user.get(0).get("UserName"));
        res.setSummary(sum.toString());
        res.setResponseDatas(list);
        return res;
    }

    private Object overtime(Connection c, RequestSubmitWorkOvertime q) throws SQLException {
        List<Map<String, Object>> user = rows(c, "SELECT UserName FROM [User] WHERE ID=?", q.UserId);
        if (user.isEmpty()) {
            return fail("用户不存在");
        }
        c.setAutoCommit(false);
        LocalDateTime now = now();
        long child = insert(c, "INSERT INTO OA_WorkOvertime(wot_Content, wot_Address, StartTime, EndTime) VALUES (?,?,?,?)",
                q.wot_Content, q.wot_Address, now, date(q.EndTime));
        long wf = insert(c, "INSERT INTO OA_Workflow(TransactionCategory, ChildID, TransactionState, TransactionSummary,"
                + " CreateUserID, CreateDateTime, CurrentStep, TotalStep) VALUES (16,?,0,?,?,?,0,1)",
                child, "[" + user.get(0).get("UserName") + "]的[加班申请]", q.UserId, now);
        exec(c, "UPDATE OA_WorkOvertime SET WF_ID=? WHERE ID=?", wf, child);
        exec(c, "INSERT INTO OA_WorkflowSteps(WorkflowID, FromUserID, FromDatetime, ToUserID, StepsSummary, StepIndex)"
                + " VALUES (?,?,?,?,?,0)", wf, q.UserId, now, q.ToUserID, "加班申请-第1次审批");
        c.commit();
        return ok(new ResponseBase());
    }

    private Object exeSql(Connection c, RequestExeSQLTransaction q) throws SQLException {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; q.ParameterNames != null && i < q.ParameterNames.length; i++) {
            params.put(q.ParameterNames[i].replace("@", "").toLowerCase(), q.values != null && i < q.values.length ? q.values[i] : null);
        }
        List<Map<String, Object>> last = new ArrayList<>();
        c.setAutoCommit(false);
        try {
            for (SqlBatch s : SqlBatch.parse(q.Sqlstr, params)) {
                try (PreparedStatement ps = prepare(c, s.sql, s.params, false)) {
                    if (ps.execute()) {
                        try (ResultSet rs = ps.getResultSet()) {
                            last = read(rs);
                        }
                    }
                }
            }
            c.commit();
        } catch (SQLException e) {
            c.rollback();
            return fail(e.getMessage());
        }
        ResponseExeSQLTransaction res = ok(new ResponseExeSQLTransaction());
        res.Data = gson.toJson(last);
        return res;
    }

    private <T> T conv(Object o, Class<T> cls) {
        return gson.fromJson(gson.toJsonTree(o), cls);
    }

    private static <T extends ResponseBase> T ok(T r) {
        r.IsSuccessful = true;
        return r;
    }

    private static ResponseBase fail(String message) {
        ResponseBase r = new ResponseBase();
        r.ErrorMessage = message;
        return r;
    }

    private static LocalDateTime now() {
        return LocalDateTime.now().withNano(0);
    }

    /** Parses request dates leniently: "2024-3-1 0:0:0", "2024-03-01 08:30", "2024-03-01". */
    private static LocalDateTime date(String s) {
        String[] p = s.trim().split("\\D+");
        int[] v = new int[6];
        for (int i = 0; i < 6 && i < p.length; i++) {
            v[i] = Integer.parseInt(p[i]);
        }
        return LocalDateTime.of(v[0], v[1], v[2], v[3], v[4], v[5]);
    }

    private static PreparedStatement prepare(Connection c, String sql, List<?> params, boolean keys) throws SQLException {
        PreparedStatement ps = keys ? c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS) : c.prepareStatement(sql);
        for (int i = 0; i < params.size(); i++) {
            Object v = params.get(i);
            if (v instanceof Double && (Double) v == Math.rint((Double) v)) {
                v = ((Double) v).longValue();
            }
            ps.setObject(i + 1, v);
        }
        return ps;
    }

    private static List<Map<String, Object>> rows(Connection c, String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = prepare(c, sql, Arrays.asList(params), false); ResultSet rs = ps.executeQuery()) {
            return read(rs);
        }
    }

    private static int exec(Connection c, String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = prepare(c, sql, Arrays.asList(params), false)) {
            return ps.executeUpdate();
        }
    }

    private static long insert(Connection c, String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = prepare(c, sql, Arrays.asList(params), true)) {
            ps.executeUpdate();
            try (ResultSet k = ps.getGeneratedKeys()) {
                k.next();
                return k.getLong(1);
            }
        }
    }

    private static List<Map<String, Object>> read(ResultSet rs) throws SQLException {
        List<Map<String, Object>> rows = new ArrayList<>();
        ResultSetMetaData md = rs.getMetaData();
        while (rs.next()) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                Object v = rs.getObject(i);
                row.put(md.getColumnLabel(i), v instanceof Timestamp ? ((Timestamp) v).toLocalDateTime().format(TIME) : v);
            }
            rows.add(row);
        }
        return rows;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream i = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = i.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
