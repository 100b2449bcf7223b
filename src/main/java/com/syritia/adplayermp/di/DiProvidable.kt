package com.syritia.adplayermp.di

/**
 * Marks an interface that the DI container hands out.
 */
interface DiProvidable

/**
 * Marks a concrete class that the DI container hands out.
 */
interface DiProvidableClass : DiProvidable
