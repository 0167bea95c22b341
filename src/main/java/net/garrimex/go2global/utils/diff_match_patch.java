package net.garrimex.go2global.utils;

import com.sksamuel.diffpatch.DiffMatchPatch;

/**
 * The served diff-match-patch under the name the SDK uses; Patch, Diff and Operation are inherited.
 */
public class diff_match_patch extends DiffMatchPatch {
}
