/*
 * Stand-in for the Sprinkles database library: raw SQL queries whose result rows become models.
 * Args: a Date is passed as its milliseconds, a Boolean as 0/1, anything else as its text.
 */
package se.emilsjolander.sprinkles;

public final class Query {

    private Query() {
    }

    public static <T extends Model> OneQuery<T> one(Class<T> type, String sql, Object... args) {
        return new OneQuery<>(type, sql, args);
    }

    public static <T extends Model> ManyQuery<T> many(Class<T> type, String sql, Object... args) {
        return new ManyQuery<>(type, sql, args);
    }
}
