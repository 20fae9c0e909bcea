/*
 * Stand-in for IndexableRecyclerView (me.yokeyword), which no registry serves: an entry of an indexed
 * list, indexed by one of its fields.
 */
package me.yokeyword.indexablerv;

public interface IndexableEntity {
    String getFieldIndexBy();

    void setFieldIndexBy(String indexField);

    void setFieldPinyinIndexBy(String pinyin);
}
