/*
 * Builds, once per record class, the reflective mapping between a @Table record class and its SQL
 * table: the ordered column list, the no-arg constructor and prebuilt insert and update
 * statements. all() scans the classpath under com/cm55/gs once, cheaply filtering class files by
 * searching their bytes for the @Table type descriptor, then loads matching classes without
 * initializing them and registers each through forClass, which caches mappings in a shared
 * registry. DbField holds each column's storage Kind, turns record values into JDBC parameters
 * through toSql, and writes result-set values back through toJava, so both directions must agree
 * on every encoding.
 */
package com.cm55.gs.orm;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.cm55.util.EDate;
import com.cm55.util.ETime;
import com.cm55.util.ETimestamp;

/**
 * レコードクラスとテーブルの対応。全ての対応は、最初に{@link #allMappings()}（最初のセッションを開いた時）
 * が呼ばれた時に、クラスパス上のcom.cm55.gs以下の@Tableクラスから作成される。
 */
public class TableMapping {

  /** 全クラスを探すパッケージ */
  private static final String ROOT = "com/cm55/gs";

  /** クラスファイル中に、@Table注釈を持つことを示す文字列 */
  private static final String TABLE_DESCRIPTOR = "L" + Table.class.getName().replace('.', '/') + ";";

  /**
   * Shared cache of built mappings keyed by record class, guarded by the class lock of the
   * synchronized forClass and all(); insertion order is kept, so all() lists classes in the order
   * they were first registered.
   */
  private static final Map<Class<?>, TableMapping> registry = new LinkedHashMap<>();
  /**
   * Set before scanning starts, so the classpath is scanned at most once, including when the scan
   * throws.
   */
  private static boolean scanned;

  private final Class<? extends DbRecord> entityClass;
  private final Table table;
  /**
   * Columns in table order, with superclass fields before subclass fields; the first entry is the
   * one bound as the key in updateSql.
   */
  private final List<DbField> fields = new ArrayList<>();
  private final Constructor<? extends DbRecord> constructor;
  /**
   * Names every column, the first included, with one placeholder each in the order of fields.
   */
  final String insertSql;
  /**
   * Sets every column but the first, then takes the first column's value as the last parameter for
   * where f_id=?, so callers must bind values in that order.
   */
  final String updateSql;

  /** レコードクラスの対応を得る */
  @SuppressWarnings("unchecked")
  public static synchronized TableMapping forClass(Class<?> cls) {
    // An already-built mapping is returned without checking the class again.
    TableMapping mapping = registry.get(cls);
    if (mapping != null) return mapping;
    // Rejects classes that are not DbRecord subclasses or lack @Table before any reflection is
    // done on them.
    if (!DbRecord.class.isAssignableFrom(cls) || cls.getAnnotation(Table.class) == null)
      throw new OrmException(cls.getName() + " is not a @Table record class");
    mapping = new TableMapping((Class<? extends DbRecord>)cls);
    registry.put(cls, mapping);
    return mapping;
  }

  /** 全レコードクラスの対応 */
  public List<TableMapping> allMappings() {
    return all();
  }

  static synchronized List<TableMapping> all() {
    if (!scanned) {
      scanned = true;
      // Names arrive sorted and without duplicates; only classes passing both checks are
      // registered.
      for (String name: findTableClassNames()) {
        try {
          // initialize=false keeps the static initializers of scanned classes from running just to
          // inspect them.
          Class<?> cls = Class.forName(name, false, TableMapping.class.getClassLoader());
          // The byte search is only a prefilter: a class file that merely mentions the Table type
          // also matches it, so the real check is repeated here.
          if (DbRecord.class.isAssignableFrom(cls) && cls.getAnnotation(Table.class) != null) forClass(cls);
        } catch (ClassNotFoundException | LinkageError ex) {
          // 読み込めないクラスはレコードではない
        }
      }
    }
    // Returns a copy, so callers cannot change the registry, and later registrations do not appear
    // in lists already handed out.
    return new ArrayList<>(registry.values());
  }

  private TableMapping(Class<? extends DbRecord> entityClass) {
    this.entityClass = entityClass;
    this.table = entityClass.getAnnotation(Table.class);
    List<Class<?>> hierarchy = new ArrayList<>();
    // Builds the chain from the topmost class below Object down to the record class, so inherited
    // columns come before the subclass's own.
    for (Class<?> c = entityClass; c != Object.class; c = c.getSuperclass()) hierarchy.add(0, c);
    for (Class<?> c: hierarchy) {
      for (Field field: c.getDeclaredFields()) {
        int mod = field.getModifiers();
        // Only public, non-static fields carrying @Column become columns; all other fields are
        // ignored.
        if (!Modifier.isPublic(mod) || Modifier.isStatic(mod) || field.getAnnotation(Column.class) == null) continue;
        fields.add(new DbField(field));
      }
    }
    try {
      // newRecord uses this to create records for result rows; a missing constructor fails here,
      // when the mapping is built, rather than on the first read.
      constructor = entityClass.getConstructor();
    } catch (NoSuchMethodException ex) {
      throw new OrmException(entityClass.getName() + " has no public no-arg constructor", ex);
    }
    List<DbField> values = fields.subList(1, fields.size());
    insertSql = "insert into " + getTableName() + " ("
        + fields.stream().map(f -> f.name).collect(Collectors.joining(","))
        + ") values (" + fields.stream().map(f -> "?").collect(Collectors.joining(",")) + ")";
    updateSql = "update " + getTableName() + " set "
        + values.stream().map(f -> f.name + "=?").collect(Collectors.joining(","))
        + " where f_id=?";
  }

  public String getTableName() {
    return table.name();
  }

  public Class<? extends DbRecord> getEntityClass() {
    return entityClass;
  }

  /** 全カラム。最初はf_id */
  public List<DbField> getFields() {
    return Collections.unmodifiableList(fields);
  }

  public boolean isCached() {
    return table.cached();
  }

  @SuppressWarnings("rawtypes")
  Class<? extends RecordStore> getStoreClass() {
    return table.store();
  }

  DbRecord newRecord() {
    try {
      return constructor.newInstance();
    } catch (ReflectiveOperationException ex) {
      throw new OrmException(ex);
    }
  }

  /**
   * Joins each column's DDL with commas, and if not exists makes it harmless to run at every
   * start; e.g. columns f_id and x_name with size 40, not nullable, give create table if not
   * exists T (f_id BIGINT PRIMARY KEY, x_name VARCHAR(40) NOT NULL).
   */
  String createTableSql() {
    return "create table if not exists " + getTableName() + " ("
        + fields.stream().map(DbField::ddl).collect(Collectors.joining(", ")) + ")";
  }

  /** クラスパス上のROOT以下で、@Tableを含むクラスファイルのクラス名 */
  private static Collection<String> findTableClassNames() {
    TreeSet<String> names = new TreeSet<>();
    try {
      // getResources returns each classpath entry that contains the package directory; directories
      // come as file URLs and archives as jar URLs, and URLs with any other protocol are skipped.
      Enumeration<URL> urls = TableMapping.class.getClassLoader().getResources(ROOT);
      while (urls.hasMoreElements()) {
        URL url = urls.nextElement();
        if (url.getProtocol().equals("file")) {
          // The URL points at com/cm55/gs, three levels below the classpath root, so three
          // getParent calls reach the root that relative paths are taken from.
          Path root = Paths.get(url.toURI()).getParent().getParent().getParent();
          try (Stream<Path> paths = Files.walk(Paths.get(url.toURI()))) {
            for (Path p: (Iterable<Path>)paths::iterator) {
              if (!p.toString().endsWith(".class") || !hasTable(Files.readAllBytes(p))) continue;
              // Backslash separators become slashes before className converts the path, so
              // com\cm55\gs\Foo.class and com/cm55/gs/Foo.class both give com.cm55.gs.Foo.
              names.add(className(root.relativize(p).toString().replace('\\', '/')));
            }
          }
        } else if (url.getProtocol().equals("jar")) {
          JarURLConnection conn = (JarURLConnection)url.openConnection();
          for (JarEntry entry: Collections.list(conn.getJarFile().entries())) {
            // A jar URL opens the whole archive, so entries outside the package prefix are
            // filtered out here.
            if (!entry.getName().startsWith(ROOT + "/") || !entry.getName().endsWith(".class")) continue;
            try (InputStream in = conn.getJarFile().getInputStream(entry)) {
              if (hasTable(in.readAllBytes())) names.add(className(entry.getName()));
            }
          }
        }
      }
    } catch (IOException | java.net.URISyntaxException ex) {
      // I/O and URI failures abort the scan as an unchecked OrmException.
      throw new OrmException(ex);
    }
    return names;
  }

  private static boolean hasTable(byte[] classFile) {
    // ISO-8859-1 maps each byte to exactly one char, so any class file decodes without error, and
    // the all-ASCII descriptor stored in the constant pool appears as a plain substring.
    return new String(classFile, StandardCharsets.ISO_8859_1).contains(TABLE_DESCRIPTOR);
  }

  private static String className(String path) {
    // Strips the .class suffix and turns slashes into dots; a nested class keeps its $ part, e.g.
    // com/cm55/gs/A$B.class gives com.cm55.gs.A$B, which Class.forName accepts.
    return path.substring(0, path.length() - ".class".length()).replace('/', '.');
  }

  /** Javaの値をSQLのパラメータ値にする */
  static Object toSql(Object value) {
    // Converts the app's own date types to java.time for JDBC; every other value, null included,
    // passes through unchanged.
    if (value instanceof EDate) {
      EDate d = (EDate)value;
      return LocalDate.of(d.getYear(), d.getMonth(), d.getDay());
    }
    if (value instanceof ETime) {
      ETime t = (ETime)value;
      return LocalTime.of(t.getHour(), t.getMinute(), t.getSecond());
    }
    if (value instanceof ETimestamp) {
      ETimestamp ts = (ETimestamp)value;
      // A timestamp is split into its date and time parts, and each part is converted by the
      // branches above.
      return LocalDateTime.of((LocalDate)toSql(ts.getDate()), (LocalTime)toSql(ts.getTime()));
    }
    // Enums are stored by ordinal, so the second constant becomes 1; toJava reverses this by
    // indexing getEnumConstants, which means reordering constants changes the meaning of rows
    // already stored.
    if (value instanceof Enum) return ((Enum<?>)value).ordinal();
    // DbValue types supply their own stored value; DbField rebuilds them through a one-argument
    // constructor when reading.
    if (value instanceof DbValue) return ((DbValue)value).toDbValue();
    return value;
  }

  /** カラムの格納の種類 */
  enum Kind {
    /**
     * Each kind pairs the SQL type used in DDL with the class requested from ResultSet.getObject
     * when reading.
     */
    STRING("VARCHAR", String.class), INT("INT", Integer.class), LONG("BIGINT", Long.class),
    BOOLEAN("BOOLEAN", Boolean.class), DOUBLE("DOUBLE", Double.class), DATE("DATE", LocalDate.class),
    TIME("TIME", LocalTime.class), TIMESTAMP("TIMESTAMP", LocalDateTime.class), BYTES("BLOB", byte[].class),
    /**
     * Enums share INT storage with plain ints, but they are kept apart so that reading can map the
     * integer back to a constant.
     */
    ENUM("INT", Integer.class);

    final String sqlType;
    final Class<?> jdbcClass;

    Kind(String sqlType, Class<?> jdbcClass) {
      this.sqlType = sqlType;
      this.jdbcClass = jdbcClass;
    }

    /**
     * Matches exact classes only, primitives and wrappers alike, and returns null for anything
     * else, which DbField turns into an error.
     */
    static Kind of(Class<?> type) {
      if (type == String.class) return STRING;
      if (type == int.class || type == Integer.class) return INT;
      if (type == long.class || type == Long.class) return LONG;
      if (type == boolean.class || type == Boolean.class) return BOOLEAN;
      if (type == double.class || type == Double.class) return DOUBLE;
      if (type == EDate.class) return DATE;
      if (type == ETime.class) return TIME;
      if (type == ETimestamp.class) return TIMESTAMP;
      if (type == byte[].class) return BYTES;
      if (type.isEnum()) return ENUM;
      return null;
    }
  }

  /**
   * 一つのカラム
   */
  public static class DbField {
    final Field field;
    final Column column;
    final String name;
    final Kind kind;
    /** 値型の場合、格納値から作成するコンストラクタ */
    private Constructor<?> valueConstructor;

    DbField(Field field) {
      this.field = field;
      this.column = field.getAnnotation(Column.class);
      this.name = field.getName();
      Class<?> type = field.getType();
      // Value types are stored as the type named in @Column(type=...) and need a public
      // constructor that takes that stored value.
      if (DbValue.class.isAssignableFrom(type)) {
        kind = Kind.of(column.type());
        if (kind == null) throw new OrmException(field + ": @Column(type=...) missing");
        valueConstructor = findConstructor(type, column.type());
      } else {
        kind = Kind.of(type);
        if (kind == null) throw new OrmException(field + ": unsupported type " + type.getName());
      }
    }

    private static Constructor<?> findConstructor(Class<?> valueClass, Class<?> storage) {
      for (Constructor<?> c: valueClass.getConstructors()) {
        Class<?>[] p = c.getParameterTypes();
        // && binds before ||, so this accepts a parameter of exactly the storage class, or a
        // primitive of the same kind, e.g. storage Integer.class matches a constructor taking int;
        // the first match in getConstructors order wins.
        if (p.length == 1 && (p[0] == storage || Kind.of(p[0]) == Kind.of(storage) && p[0].isPrimitive())) return c;
      }
      throw new OrmException(valueClass.getName() + " has no public constructor taking " + storage.getName());
    }

    public String getColumnName() {
      return name;
    }

    public boolean isNullable() {
      return column.nullable();
    }

    public Collection<Class<?>> getReferencedClasses() {
      return Arrays.asList(column.ref());
    }

    String ddl() {
      // The key column is always declared BIGINT PRIMARY KEY, whatever its field type and @Column
      // settings.
      if (name.equals("f_id")) return "f_id BIGINT PRIMARY KEY";
      // Strings with a positive size get VARCHAR(size); a size of 0 or less, and every other kind,
      // use the plain SQL type of the kind.
      String type = kind == Kind.STRING && column.size() > 0 ? "VARCHAR(" + column.size() + ")" : kind.sqlType;
      return name + " " + type + (column.nullable() ? "" : " NOT NULL") + (column.unique() ? " UNIQUE" : "");
    }

    /** レコードのこのカラムのSQL値 */
    Object get(DbRecord rec) {
      try {
        // Reads the public field and passes it through toSql, so the result can be bound directly
        // as a statement parameter.
        return toSql(field.get(rec));
      } catch (IllegalAccessException ex) {
        throw new OrmException(ex);
      }
    }

    /** 結果セットの値をレコードに設定する */
    void set(DbRecord rec, ResultSet rs) throws SQLException {
      // Reads by column name and asks the driver for the kind's JDBC class, e.g. LocalDate for a
      // DATE column.
      Object value = rs.getObject(name, kind.jdbcClass);
      try {
        if (value == null) {
          // A SQL null leaves a primitive field unchanged, because setting null on it would throw;
          // reference fields are set to null.
          if (!field.getType().isPrimitive()) field.set(rec, null);
          return;
        }
        field.set(rec, toJava(value));
      } catch (ReflectiveOperationException ex) {
        throw new OrmException(ex);
      }
    }

    private Object toJava(Object value) throws ReflectiveOperationException {
      // For value types the stored value goes to the constructor found by findConstructor, and
      // reflection unboxes it when that constructor takes a primitive.
      if (valueConstructor != null) return valueConstructor.newInstance(value);
      switch (kind) {
      case DATE: {
        LocalDate d = (LocalDate)value;
        return new EDate(d.getYear(), d.getMonthValue(), d.getDayOfMonth());
      }
      case TIME: {
        LocalTime t = (LocalTime)value;
        return new ETime(t.getHour(), t.getMinute(), t.getSecond());
      }
      case TIMESTAMP: {
        LocalDateTime t = (LocalDateTime)value;
        return new ETimestamp(t.getYear(), t.getMonthValue(), t.getDayOfMonth(), t.getHour(), t.getMinute(), t.getSecond());
      }
      case ENUM:
        // Turns the ordinal back into a constant; an ordinal outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        return field.getType().getEnumConstants()[(Integer)value];
      default:
        return value;
      }
    }
  }
}
