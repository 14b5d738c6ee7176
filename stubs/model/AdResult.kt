// Stand-in for the ads helper's result of a shown ad (the ad service is not rebuilt).
package model

class AdResult
