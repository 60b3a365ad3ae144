/*
 * An empty class with no fields or methods.
 */
package com.obrofen.livewallpaper.jellyfish;

class Placeholder {
}
