/*
 * Data holder for one effect node: an integer id, a node path, a parameter key and a float value,
 * all set through constructors or setters.
 */
package com.galviza.lannetro.effect.model;

/**
 * One composer node of the effect SDK: an item id, the resource path of the node, the key of its
 * parameter and the parameter's value (0..1).
 */
public class ComposerNode {
    private int id;
    private String node;
    private String key;
    private float value;

    /**
     * Leaves node and key null and value 0 until the setters fill them.
     */
    public ComposerNode(int id) {
        this.id = id;
    }

    /**
     * Passes value 0f, so a node built this way starts at zero.
     */
    public ComposerNode(int id, String node, String key) {
        this(id, node, key, 0f);
    }

    public ComposerNode(int id, String node, String key, float value) {
        this.id = id;
        this.node = node;
        this.key = key;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNode() {
        return node;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
