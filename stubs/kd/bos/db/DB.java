/*
 * Stand-in for the ERP platform's database access: runs SQL on an embedded in-memory H2 database
 * per route name. When a route's database is first opened, the classpath resource db/<route>.sql
 * (statements separated by ';') is run on it, if present.
 */
package kd.bos.db;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DB {
    private static final Map<String, Connection> CONNECTIONS = new HashMap<>();

    public static int execute(DBRoute route, SqlBuilder sqlBuilder) {
        return execute(route, sqlBuilder.getSql(), sqlBuilder.getParams());
    }

    public static int execute(DBRoute route, String sql, Object[] params) {
        return run(route, sql, ps -> {
            bind(ps, params);
            return ps.executeUpdate();
        });
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        return run(route, sql, ps -> {
            for (Object[] params : paramsList) {
                bind(ps, params);
                ps.addBatch();
            }
            return ps.executeBatch();
        });
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return run(route, sql, ps -> {
            bind(ps, params);
            try (ResultSet rs = ps.executeQuery()) {
                return handler.handle(rs);
            }
        });
    }

    private interface StatementWork<T> {
        T apply(PreparedStatement ps) throws Exception;
    }

    private static <T> T run(DBRoute route, String sql, StatementWork<T> work) {
        try (PreparedStatement ps = connection(route.getRouteKey()).prepareStatement(sql)) {
            return work.apply(ps);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void bind(PreparedStatement ps, Object[] params) throws Exception {
        for (int i = 0; params != null && i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
    }

    private static synchronized Connection connection(String route) throws Exception {
        Connection connection = CONNECTIONS.get(route);
        if (connection == null) {
            connection = DriverManager.getConnection("jdbc:h2:mem:" + route + ";DB_CLOSE_DELAY=-1");
            try (InputStream in = DB.class.getClassLoader().getResourceAsStream("db/" + route + ".sql");
                 Statement st = connection.createStatement()) {
                if (in != null) {
                    for (String statement : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
                        if (!statement.isBlank()) {
                            st.execute(statement);
                        }
                    }
                }
            }
            CONNECTIONS.put(route, connection);
        }
        return connection;
    }
}
