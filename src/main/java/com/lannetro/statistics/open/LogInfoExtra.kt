/*
 * A Serializable value whose equality, hash and string form depend only on the private type field.
 * That field starts at 0 and nothing here changes it.
 */
package com.lannetro.statistics.open

import java.io.Serializable

class LogInfoExtra : Serializable {
    private var type: Int = 0

    override fun hashCode(): Int {
        return type
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as LogInfoExtra

        if (type != other.type) return false

        return true
    }

    override fun toString(): String {
        return "LogInfoExtra(type=$type)"
    }
}
