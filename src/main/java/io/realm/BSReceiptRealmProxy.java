package io.realm;

import com.daltara.app.model.realm.BSItem;
import com.daltara.app.model.realm.BSReceipt;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.LinkView;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Managed receipt: every accessor reads or writes the underlying table row rather than fields of
 * this object.
 */
public class BSReceiptRealmProxy extends BSReceipt
        implements RealmObjectProxy, BSReceiptRealmProxyInterface {

    /**
     * Column indices are looked up by name once per table, so accessors do not depend on column
     * order.
     */
    static final class BSReceiptColumnInfo extends ColumnInfo {

        public final long publicIdIndex;
        public final long storeNameIndex;
        public final long purchaseDateIndex;
        public final long itemsIndex;

        BSReceiptColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(4);
            this.publicIdIndex = getValidColumnIndex(path, table, "BSReceipt", "publicId");
            indicesMap.put("publicId", this.publicIdIndex);
            this.storeNameIndex = getValidColumnIndex(path, table, "BSReceipt", "storeName");
            indicesMap.put("storeName", this.storeNameIndex);
            this.purchaseDateIndex = getValidColumnIndex(path, table, "BSReceipt", "purchaseDate");
            indicesMap.put("purchaseDate", this.purchaseDateIndex);
            this.itemsIndex = getValidColumnIndex(path, table, "BSReceipt", "items");
            indicesMap.put("items", this.itemsIndex);

            setIndicesMap(indicesMap);
        }

    }

    /**
     * Same order in which initTable creates the columns.
     */
    private final static List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("publicId");
        fieldNames.add("storeName");
        fieldNames.add("purchaseDate");
        fieldNames.add("items");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    private final BSReceiptColumnInfo columnInfo;
    private final ProxyState<BSReceipt> proxyState;
    /**
     * Created on first realmGet$items call and reused after that.
     */
    private RealmList<BSItem> itemsRealmList;

    BSReceiptRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (BSReceiptColumnInfo) columnInfo;
        this.proxyState = new ProxyState<BSReceipt>(BSReceipt.class, this);
    }

    public String realmGet$publicId() {
        // Every accessor first checks that the owning Realm instance is still usable.
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.publicIdIndex);
    }

    public void realmSet$publicId(String value) {
        proxyState.getRealm$realm().checkIfValid();
        // Null is stored as a database null; initTable creates these columns as nullable.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.publicIdIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.publicIdIndex, value);
    }

    public String realmGet$storeName() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.storeNameIndex);
    }

    public void realmSet$storeName(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.storeNameIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.storeNameIndex, value);
    }

    public Long realmGet$purchaseDate() {
        proxyState.getRealm$realm().checkIfValid();
        // Checked first so that a stored null comes back as null, not as a number.
        if (proxyState.getRow$realm().isNull(columnInfo.purchaseDateIndex)) {
            return null;
        }
        return (long) proxyState.getRow$realm().getLong(columnInfo.purchaseDateIndex);
    }

    public void realmSet$purchaseDate(Long value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.purchaseDateIndex);
            return;
        }
        proxyState.getRow$realm().setLong(columnInfo.purchaseDateIndex, (long) value);
    }

    public RealmList<BSItem> realmGet$items() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (itemsRealmList != null) {
            return itemsRealmList;
        } else {
            LinkView linkView = proxyState.getRow$realm().getLinkList(columnInfo.itemsIndex);
            itemsRealmList = new RealmList<BSItem>(BSItem.class, linkView, proxyState.getRealm$realm());
            return itemsRealmList;
        }
    }

    public void realmSet$items(RealmList<BSItem> value) {
        proxyState.getRealm$realm().checkIfValid();
        LinkView links = proxyState.getRow$realm().getLinkList(columnInfo.itemsIndex);
        // The setter replaces the links: old links are cleared first, and null leaves the list
        // empty. If an element is rejected, only the elements before it remain linked.
        links.clear();
        if (value == null) {
            return;
        }
        for (RealmModel linkedObject : value) {
            if (!(RealmObject.isValid(linkedObject))) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            // Compares Realm instances by reference, not by file path.
            if (((RealmObjectProxy)linkedObject).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            // The link list stores row indices, not objects.
            links.add(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    public static Table initTable(ImplicitTransaction transaction) {
        // The table is created only when absent. An existing table is returned without its columns
        // being checked; validateTable does that.
        if (!transaction.hasTable("class_BSReceipt")) {
            Table table = transaction.getTable("class_BSReceipt");
            table.addColumn(RealmFieldType.STRING, "publicId", true);
            table.addColumn(RealmFieldType.STRING, "storeName", true);
            table.addColumn(RealmFieldType.INTEGER, "purchaseDate", true);
            // The item table must exist before a link column pointing at it can be added.
            if (!transaction.hasTable("class_BSItem")) {
                BSItemRealmProxy.initTable(transaction);
            }
            table.addColumnLink(RealmFieldType.LIST, "items", transaction.getTable("class_BSItem"));
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_BSReceipt");
    }

    public static BSReceiptColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_BSReceipt")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The 'BSReceipt' class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_BSReceipt");
        // The count must be exactly 4, so an extra column fails as well.
        if (table.getColumnCount() != 4) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 4 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Types are keyed by name so the checks below hold whatever the column positions.
        for (long i = 0; i < 4; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        final BSReceiptColumnInfo columnInfo = new BSReceiptColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("publicId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'publicId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("publicId") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'publicId' in existing Realm file.");
        }
        // All three scalar columns must be nullable to match their boxed Java types.
        if (!table.isColumnNullable(columnInfo.publicIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'publicId' is required. Either set @Required to field 'publicId' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("storeName")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'storeName' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("storeName") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'storeName' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.storeNameIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'storeName' is required. Either set @Required to field 'storeName' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("purchaseDate")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'purchaseDate' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("purchaseDate") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'Long' for field 'purchaseDate' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.purchaseDateIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'purchaseDate' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'purchaseDate' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("items")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'items'");
        }
        if (columnTypes.get("items") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'BSItem' for field 'items'");
        }
        if (!transaction.hasTable("class_BSItem")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_BSItem' for field 'items'");
        }
        Table table_2 = transaction.getTable("class_BSItem");
        // The link target is compared by schema, not only by name.
        if (!table.getLinkTarget(columnInfo.itemsIndex).hasSameSchema(table_2)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'items': '" + table.getLinkTarget(columnInfo.itemsIndex).getName() + "' expected - was '" + table_2.getName() + "'");
        }
        return columnInfo;
    }

    public static String getTableName() {
        return "class_BSReceipt";
    }

    @SuppressWarnings("cast")
    public static BSReceipt copyOrUpdate(Realm realm, BSReceipt object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // Objects from a Realm on another thread are rejected before anything else is done.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        // An object already managed by a Realm with the same path is returned as is, without
        // copying.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        // The cache maps source objects to their copies, so an object reached twice is copied
        // once.
        BSReceipt realmObject = (BSReceipt) cache.get(object);
        if (realmObject != null) {
            return realmObject;
        } else {
            return copy(realm, object, update, cache);
        }
    }

    public static BSReceipt copy(Realm realm, BSReceipt newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        BSReceipt realmObject = (BSReceipt) cache.get(newObject);
        if (realmObject != null) {
            return realmObject;
        } else {
            realmObject = realm.createObject(BSReceipt.class);
            // Cached before the items are copied, so a reference back to this receipt resolves to
            // this copy.
            cache.put(newObject, (RealmObjectProxy) realmObject);
            ((BSReceiptRealmProxyInterface) realmObject).realmSet$publicId(((BSReceiptRealmProxyInterface) newObject).realmGet$publicId());
            ((BSReceiptRealmProxyInterface) realmObject).realmSet$storeName(((BSReceiptRealmProxyInterface) newObject).realmGet$storeName());
            ((BSReceiptRealmProxyInterface) realmObject).realmSet$purchaseDate(((BSReceiptRealmProxyInterface) newObject).realmGet$purchaseDate());
            RealmList<BSItem> itemsList = ((BSReceiptRealmProxyInterface) newObject).realmGet$items();
            if (itemsList != null) {
                RealmList<BSItem> items2List = ((BSReceiptRealmProxyInterface) realmObject).realmGet$items();
                for (int j = 0; j < itemsList.size(); j++) {
                    BSItem itemsItem = itemsList.get(j);
                    BSItem cacheitems = (BSItem) cache.get(itemsItem);
                    if (cacheitems != null) {
                        items2List.add(cacheitems);
                    } else {
                        // Each item goes through copyOrUpdate, so managed items from the same path
                        // are linked rather than copied.
                        items2List.add(BSItemRealmProxy.copyOrUpdate(realm, itemsList.get(j), update, cache));
                    }
                }
            }
            return realmObject;
        }
    }

    @Override
    @SuppressWarnings("cast")
    public ProxyState realmGet$proxyState() {
        return proxyState;
    }

    @Override
    public int hashCode() {
        // The hash comes from the row's identity (path, table, row index), not from field values,
        // so two proxies for one row hash alike.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into 32 bits by XORing its high and low words; e.g. index 5 gives
        // 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class must match, so a plain BSReceipt never equals a proxy.
        if (o == null || getClass() != o.getClass()) return false;

        BSReceiptRealmProxy aBSReceipt = (BSReceiptRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aBSReceipt.proxyState.getRealm$realm().getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;
        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aBSReceipt.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;
        if (proxyState.getRow$realm().getIndex() != aBSReceipt.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
