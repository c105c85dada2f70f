// Shared by the popup_shop_*.html and music_shop_*.html pages. The app replaces each page's
// ./_json/ (or ./json/) script tag with the data (_music_point, _music_premium, _music_item_bomb)
// and handles the tapsonicapp:// commands these pages send.
var prefix = /music_shop_/.test(location.href) ? 'music_shop_' : 'popup_shop_';
function send(cmd){location.href='tapsonicapp://'+cmd;}
function param(n){var m=new RegExp('[?&]'+n+'=([^&]*)').exec(location.href);return m?decodeURIComponent(m[1]):'';}
function show(html){document.getElementById('page').innerHTML=html;send('ready');}
function has(it,f){return (it.flags||[]).indexOf(f)>=0;}
function premiumActions(it,i){
  if(has(it,'purchased')) return ' <a href="tapsonicapp://play_premium?tiid='+it.tiid+'">Play</a>';
  return ' <a href="tapsonicapp://buy_premium?slid='+it.slid+'&tiid='+it.tiid+'&no='+i+'">Buy '+it.coupon+' MP</a>';
}
function pointPage(){
  var d=(typeof _music_point!='undefined')?_music_point:{item_no:[]}, s='<h4>Music points</h4><ul>';
  for(var i=0;i<d.item_no.length;i++)
    s+='<li>'+d.point[i]+' MP (+'+d.point_plus[i]+') <a href="'+d.url+d.item_no[i]+'">'+d.price[i]+'</a></li>';
  show(s+'</ul>');
}
function premiumPage(){
  var d=(typeof _music_premium!='undefined')?_music_premium:{pitemds:[],tabds:[]}, s='';
  var groups=(d.tabds&&d.tabds[0])?d.tabds[0].groupds:[];
  for(var g=0;g<groups.length;g++){
    s+='<h4>'+groups[g].name+'</h4><ul>';
    for(var j=0;j<groups[g].indices.length;j++){
      var i=groups[g].indices[j], it=d.pitemds[i];
      s+='<li><a href="'+prefix+'premium_detail.html?arrNum='+i+'">'+it.track_nm+' - '+it.artist_nm+'</a>'+premiumActions(it,i)+'</li>';
    }
    s+='</ul>';
  }
  show(s);
}
function detailPage(){
  var i=parseInt(param('arrNum')||'0'), it=_music_premium.pitemds[i];
  show('<h3>'+it.track_nm+'</h3><p>'+it.artist_nm+' / '+it.album_nm+'</p><p>'+it.coupon+' MP</p>'+
    '<a href="tapsonicapp://listen_premium?tiid='+it.tiid+'">Listen</a>'+premiumActions(it,i));
}
function completePage(){
  var it=_music_premium.pitemds[parseInt(param('arrNum')||'0')];
  show('<h3>Purchased: '+it.track_nm+'</h3><a href="tapsonicapp://play_premium?tiid='+it.tiid+'">Play now</a> | <a href="tapsonicapp://goShop">Shop</a>');
}
function bombPage(){
  var d=(typeof _music_item_bomb!='undefined')?_music_item_bomb:{itemds:[]}, s='<h4>Items</h4><ul>';
  for(var i=0;i<d.itemds.length;i++){var it=d.itemds[i];
    s+='<li>'+it.name+' x'+it.qty+' <a href="tapsonicapp://buy_item?pbid='+it.pbid+'&name='+encodeURIComponent(it.name)+'&coupon='+it.coupon+'">Buy '+it.coupon+' MP</a></li>';}
  show(s+'</ul>');
}
