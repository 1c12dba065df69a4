/*
 * Accessor contract for item records, with a getter and setter pair for each of five fields, named
 * with realmGet$ and realmSet$ prefixes.
 */
package io.realm;

public interface BSItemRealmProxyInterface {
    public String realmGet$barcode();
    public void realmSet$barcode(String value);
    public String realmGet$desc();
    public void realmSet$desc(String value);
    public String realmGet$itemId();
    public void realmSet$itemId(String value);
    public String realmGet$receiptId();
    public void realmSet$receiptId(String value);
    public Double realmGet$total();
    public void realmSet$total(Double value);
}
