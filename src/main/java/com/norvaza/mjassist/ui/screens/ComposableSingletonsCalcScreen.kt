/*
 * Holds a single button label as a shared RowScope composable lambda, so the calculation screen
 * reuses one instance instead of building it again on every recomposition.
 */
package com.norvaza.mjassist.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.unit.sp

@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$CalcScreenKt` {
    val `lambda-1`: @Composable RowScope.() -> Unit = composableLambdaInstance(1898743754, false, @Composable { _: RowScope ->
        Text("清空", fontSize = 12.sp)
    }) as @Composable RowScope.() -> Unit
}
