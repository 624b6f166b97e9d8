// Small working replacement for Realm's RealmObject (not served here): the base of stored model
// classes; it holds no state so Gson and field copies see only the model's own fields.
package io.realm;

public abstract class RealmObject {
}
