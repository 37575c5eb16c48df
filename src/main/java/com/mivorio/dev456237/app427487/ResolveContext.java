package com.mivorio.dev456237.app427487;

/** The object a ResolveInfoRanker is made for; the ranker only keeps it. */
class ResolveContext {
}
