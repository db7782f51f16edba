package com.dalnetec.escalas.model

/** Rótulos curtos dos dias da semana (índice 0=Dom…6=Sáb). */
val WEEKDAY_LABELS = listOf("Dom", "Seg", "Ter", "Qua", "Qui", "Sex", "Sáb")

/** Horários de entrada padrão; outros horários contam como entrada inválida. */
val STANDARD_ENTRY_TIMES = listOf("06:00", "07:00", "08:00", "09:00", "10:00", "11:00", "12:00", "13:00", "14:00")
